package ca.zenvitix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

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

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 14: pushed service alerts and the analytics events. */
@RunWith(RobolectricTestRunner.class)
public class PushAlertsTest {
    @Test
    public void startSubscribesToTheAlertsTopic() throws Exception {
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
        int rows = StopScreenTest.listText(stop).size();

        deliver("/topics/alerts", alert("a1", "Detour on Hastings", -10, 120, "14", "50001"));

        List<String> list = StopScreenTest.listText(stop);
        assertEquals(rows + 1, list.size());
        assertEquals("Detour on Hastings|Posted 10 minutes ago", list.get(1));
        SQLiteDatabase db = new AlertDatabase(activity).getReadableDatabase();
        assertEquals("50001", db.compileStatement("SELECT stop_code FROM alerts WHERE id='a1'").simpleQueryForString());
        db.close();
    }

    @Test
    public void invalidExpiredOrOtherTopicMessagesAddNoRow() {
        MainActivity activity = Host.start("http://links.example/stop/1001").get();
        StopFragment stop = StopScreenTest.stopScreen(activity);
        List<String> before = StopScreenTest.listText(stop);

        Map<String, String> noBody = alert("a2", "Detour on Hastings", -10, 120, "14", "50001");
        noBody.remove("body");
        deliver("/topics/alerts", noBody);
        deliver("/topics/alerts", alert("a3", "Stop closed", -180, -60, "14", "50001"));
        deliver("/topics/news", alert("a4", "Snow service", -10, 120, "14", "50001"));

        assertEquals(before, StopScreenTest.listText(stop));
    }

    private static void deliver(String from, Map<String, String> data) {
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
        data.put("stop_code", stopCode);
        return data;
    }

    private static String utcIn(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return DateFormats.formatUtcIso(time);
    }
}
