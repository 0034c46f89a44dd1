/*
 * Opens MainActivity from stop and route links, feeds it data messages through
 * MessagingService.onMessageReceived, and then checks the open screens, the alerts table and the
 * logged FirebaseAnalytics events. deliver builds a new service for each message and settles
 * afterwards. alert and utcIn build each message with times relative to the current clock, so
 * "Posted 10 minutes ago" holds whenever a test runs. Tests that count events call
 * clearLoggedEvents before the steps they count.
 */
package ca.zenvitix.mobile.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.alerts.AlertDatabase;
import app.stops.StopFragment;
import app.transit.DateFormats;

import ca.zenvitix.mobile.android.data.push.MessagingService;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import R.FavoriteStops;

/** Pushed service alerts and the analytics events. */
@RunWith(RobolectricTestRunner.class)
public class PushAlertsTest {
    @Test
    public void startSubscribesToTheAlertsTopic() throws Exception {
        // Clears the static instance field by reflection so the topic list checked below is not
        // one left behind by an earlier test.
        Field instance = FirebaseMessaging.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        Host.start(null);

        assertEquals(Arrays.asList("alerts"), FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    @Test
    public void openingAStopLogsItsViewWithItsIdAndName() {
        FirebaseAnalytics.clearLoggedEvents();

        Host.start("http://links.example/stop/1001");

        Bundle stop = null;
        // Keeps the last view_item event in the stop category; if none was logged, stop stays null
        // and the next line fails with a NullPointerException instead of an assertion.
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.name.equals("view_item") && "stop".equals(event.params.getString("item_category"))) stop = event.params;
        }
        assertEquals("1001", stop.getString("item_id"));
        assertEquals("EB W HASTINGS ST FS BURRARD ST", stop.getString("item_name"));
    }

    @Test
    public void alertPushedWhileAStopIsOpenIsSavedAndShownAsItsRow() {
        MainActivity activity = Host.start("http://links.example/stop/1001").get();
        StopFragment stop = StopScreenTest.stopScreen(activity);
        // The row count before the push, so that exactly one new row is asked for below.
        int rows = StopScreenTest.listText(stop).size();

        // The alert was posted ten minutes ago, expires in 120 minutes, and names route 14 and
        // stop code 50001.
        deliver("/topics/alerts", alert("a1", "Detour on Hastings", -10, 120, "14", "50001"));

        List<String> list = StopScreenTest.listText(stop);
        assertEquals(rows + 1, list.size());
        // Row 0 is the stop's header, so the alert lands at row 1, with its texts joined by "|".
        assertEquals("Detour on Hastings|Posted 10 minutes ago", list.get(1));
        SQLiteDatabase db = new AlertDatabase(activity).getReadableDatabase();
        // The alert is also stored, and its stop_code column holds the message's stop code.
        assertEquals("50001", db.compileStatement("SELECT stop_code FROM alerts WHERE id='a1'").simpleQueryForString());
        db.close();
    }

    @Test
    public void invalidExpiredOrOtherTopicMessagesAddNoRow() {
        MainActivity activity = Host.start("http://links.example/stop/1001").get();
        StopFragment stop = StopScreenTest.stopScreen(activity);
        List<String> before = StopScreenTest.listText(stop);

        // With its body removed, this message must be dropped.
        Map<String, String> noBody = alert("a2", "Detour on Hastings", -10, 120, "14", "50001");
        noBody.remove("body");
        deliver("/topics/alerts", noBody);
        // Posted 180 minutes ago and expired 60 minutes ago, so this one is dropped.
        deliver("/topics/alerts", alert("a3", "Stop closed", -180, -60, "14", "50001"));
        // Comes from a topic other than /topics/alerts, so it is ignored.
        deliver("/topics/news", alert("a4", "Snow service", -10, 120, "14", "50001"));

        // Comparing the whole row list catches a changed row as well as an added one.
        assertEquals(before, StopScreenTest.listText(stop));
    }

    /** A station (its line's alerts) and a route's alerts tab each reload on a pushed alert for their route. */
    @Test
    public void alertPushedWhileAStationOrARoutesAlertsTabIsOpenAddsItsRowThere() {
        ActivityController<MainActivity> c = Host.start("http://links.example/stop/8039");
        // stopCode is null, so the alert is tied only to route 992, which the station still shows
        // as its line's alert.
        deliver("/topics/alerts", alert("s1", "Expo Line delay", -10, 120, "992", null));
        // subList(1, 6) skips the first text and checks the header, the alert and the next-trains
        // title.
        assertEquals(asList("Burrard Station", "Zone  1", "Expo Line delay", "Posted 10 minutes ago", "Next trains"),
                Pages.text(Pages.shown(c.get())).subList(1, 6));

        open(c, "route/7");
        // Tab 0 of the route page is its alerts tab, and its page is kept so it can be read after
        // the push.
        Fragment alerts = Pages.tab(Pages.shown(c.get()), 0);
        deliver("/topics/alerts", alert("r1", "R4 bus bay moved", -10, 120, "R04", null));
        assertEquals(asList("R04 41st Ave", c.get().getString(R.string.route_alerts_header), "R4 bus bay moved",
                "Posted 10 minutes ago", c.get().getString(R.string.route_alerts_footer, "R04")), Pages.text(alerts));
        c.pause();   // stops the station's minute refresh
    }

    /** A station paused before its alerts load applies and logs them once, only when resumed. */
    @Test
    public void aStationPausedBeforeItsAlertsLoadShowsThemOnceWhenResumed() {
        ActivityController<MainActivity> c = Host.start(null);
        // The alert is saved before the station opens, and events are cleared only afterwards, so
        // only the station's own logging is counted.
        deliver("/topics/alerts", alert("s1", "Expo Line delay", -10, 120, "992", null));
        FirebaseAnalytics.clearLoggedEvents();
        CountDownLatch gate = Host.openHeldBack(c, "http://links.example/stop/8039");
        // Paused while the open is still held back by the latch; releasing the latch then lets the
        // load finish while paused.
        c.pause();
        gate.countDown();
        Host.settle();
        // Nothing is logged while the activity is paused.
        assertEquals(0, alertViews());

        c.resume();
        Host.settle();
        // Exactly one alert view after the resume; a count of 2 would mean the same alert was
        // logged twice.
        assertEquals(1, alertViews());
        assertEquals(asList("Burrard Station", "Zone  1", "Expo Line delay", "Posted 10 minutes ago"),
                Pages.text(Pages.shown(c.get())).subList(1, 5));
        c.pause();
    }

    /**
     * Counts events in the alert category, whatever their event name.
     */
    private static int alertViews() {
        int n = 0;
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getLoggedEvents()) {
            if ("alert".equals(event.params.getString("item_category"))) n++;
        }
        return n;
    }

    /** The views the screens log that no other test reads, each with its parameters. */
    @Test
    public void screensLogTheirViewsWithTheirParameters() {
        // Stores stop 1001 as a favourite, as a space before the id, so that the favourites list
        // logs its view on start.
        FavoriteStops.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("FAVSTOPS", " 1001").commit();
        FirebaseAnalytics.clearLoggedEvents();
        ActivityController<MainActivity> c = Host.start(null);
        open(c, "nearby");
        open(c, "wcx");
        open(c, "route");
        Pages.tapRow(Pages.tab(Pages.shown(c.get()), 6), 1);   // R04, below the RapidBus header
        open(c, "stop/1001");
        // Opening the rename dialog logs a view_item in the dialog category.
        shadowOf(c.get()).clickMenuItem(R.id.menu_stop_rename);
        open(c, "stop/8039");
        deliver("/topics/alerts", alert("s1", "Expo Line delay", -10, 120, "992", null));
        c.pause();

        List<String> events = new ArrayList<>();
        // Events are compared as strings so each name and its parameters are checked together;
        // contains is used because other events come in between and their order is not checked.
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getLoggedEvents()) events.add(event.toString());
        for (String expected : asList("view_item_list {item_category=favourites}", "view_item_list {item_category=nearby}",
                "view_item_list {item_category=route-997}", "view_item_list {item_category=routes}",
                "view_item {item_category=routes, item_id=7, item_name=R04}", "view_item_list {item_category=route-R04}",
                "view_item {item_category=dialog, item_id=stop_rename, item_name=stop_rename}",
                "view_item {item_category=station, item_id=8039, item_name=Burrard Station}",
                "view_item {item_category=alert, item_id=s1, item_name=Expo Line delay}")) {
            assertTrue(expected + " in " + events, events.contains(expected));
        }
    }

    /**
     * Delivers the link to the running activity as a new intent with the INA action, the same
     * action SearchActivityTest expects on links sent from the search screen.
     */
    private static void open(ActivityController<MainActivity> c, String path) {
        c.newIntent(new Intent("INA", Uri.parse("http://links.example/" + path)));
        Host.settle();
    }

    private static void deliver(String from, Map<String, String> data) {
        // A service is built and created for each message, and the topic is passed as the
        // message's sender.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(from, data));
        Host.settle();
    }

    /** A data message as the alert feed sends it, posted and expiring the given minutes from now. */
    private static Map<String, String> alert(String id, String body, int postedIn, int expiresIn, String route, String stopCode) {
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("body", body);
        data.put("src", "operator");
        data.put("ts", utcIn(postedIn));
        data.put("expiry_ts", utcIn(expiresIn));
        data.put("route", route);
        // A null stopCode is put in as a null value, so the key is present either way.
        data.put("stop_code", stopCode);
        return data;
    }

    private static String utcIn(int minutes) {
        // Moves the current time by the given minutes, negative meaning the past, and formats it
        // with formatUtcIso; for example, -10 gives ten minutes ago.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return DateFormats.formatUtcIso(time);
    }
}
