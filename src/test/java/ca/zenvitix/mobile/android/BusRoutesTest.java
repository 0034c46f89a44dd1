/*
 * Robolectric tests that drive MainActivity through Host links, taps and back presses, and read
 * the shown fragment and its tabs through the Pages helpers. They cover the routes page's range
 * tabs and their loaders, and a route's direction tabs with variant spinner, stop rows and
 * summary. They also cover a stop tap with back navigation, the alerts tab with pull-to-refresh
 * and a pause during loading, and an unknown route link. Alerts are written straight into
 * AlertDatabase with times relative to now, so current, expired and other-route alerts can be told
 * apart.
 */
package ca.zenvitix.mobile.android;

import static ca.zenvitix.mobile.android.Pages.shown;
import static ca.zenvitix.mobile.android.Pages.stopRows;
import static ca.zenvitix.mobile.android.Pages.tab;
import static ca.zenvitix.mobile.android.Pages.tabTitles;
import static ca.zenvitix.mobile.android.Pages.tapRow;
import static ca.zenvitix.mobile.android.Pages.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alerts.Alert;
import app.alerts.AlertDatabase;
import app.stops.StopFragment;
import app.transit.DateFormats;
import app.ui.route.RouteDetailFragment;
import app.ui.route.RouteRangeListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The Bus routes page, a route's direction tabs and its alerts tab, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BusRoutesTest {

    @Test
    public void routesPageListsEachRouteInItsRangeTabWithTheRapidAndNightHeaders() {
        MainActivity a = Host.start("http://links.example/route").get();
        Fragment page = shown(a);
        assertTrue(page instanceof RouteRangeListFragment);
        // Eight tabs in a fixed order: six number ranges, then RapidBus and NightBus. The indexes
        // 5, 6 and 7 used below depend on this order.
        assertEquals(asList("1–99", "100–199", "200–299", "300–399", "400–499", "500–899", "RapidBus", "NightBus"),
                tabTitles(page));
        assertEquals(asList("14", "HASTINGS/UBC"), text(tab(page, 0)));
        assertEquals(asList(), text(tab(page, 5)));   // the rail routes (9xx) are in no bus range
        // The RapidBus and NightBus tabs open with a note row before the route rows; openR04
        // relies on this by tapping row 1.
        assertEquals(asList(a.getString(R.string.routes_r00_note), "R04", "41ST AVE"), text(tab(page, 6)));
        assertEquals(asList(a.getString(R.string.routes_000_note), "N09", "DOWNTOWN/COQUITLAM NIGHTBUS"), text(tab(page, 7)));
    }

    @Test
    public void rangeTabsLoadOnTheirOwnLoadersAndLeaveNoneOnTheActivity() {
        MainActivity a = Host.start("http://links.example/route").get();
        assertEquals(asList("14", "HASTINGS/UBC"), text(tab(shown(a), 0)));
        StringWriter loaders = new StringWriter();
        // Dumps the activity's LoaderManager. Any CursorLoader in the dump would mean a range tab
        // loaded on the activity rather than on its own fragment.
        LoaderManager.getInstance(a).dump("", null, new PrintWriter(loaders), null);
        assertFalse(loaders.toString(), loaders.toString().contains("CursorLoader"));
    }

    @Test
    public void aRouteShowsItsDirectionTabsAndThePickedVariantsStopsInOrderWithTheSummary() {
        MainActivity a = openR04();
        Fragment route = shown(a);
        assertTrue(route instanceof RouteDetailFragment);
        assertEquals("R04 41st Ave", a.getTitle().toString());
        assertEquals(asList("Alerts", "Eastbound", "Westbound"), tabTitles(route));

        Fragment east = tab(route, 1);
        // The variant spinner inside the Eastbound tab, which offers two variants.
        Spinner variants = east.getView().findViewById(R.id.c_f_s);
        assertEquals(2, variants.getCount());
        // Each row is the stop name followed by its icon resource name. The first variant has
        // three stops and ends at a westbound stop.
        assertEquals(asList("EB W HASTINGS ST FS BURRARD ST ic_route_beginstop", "EB W HASTINGS ST FS GRANVILLE ST ic_route_middlestop",
                "WB W HASTINGS ST FS GRANVILLE ST ic_route_endstop"), stopRows(east));
        assertEquals("From EB W HASTINGS ST FS BURRARD ST to WB W HASTINGS ST FS GRANVILLE ST via HASTINGS ST",
                ((TextView) east.getView().findViewById(R.id.stops)).getText().toString());

        // Picking variant 1 reloads the rows once settled: two eastbound stops, the second now
        // marked as end stop. The Westbound tab keeps its own two stops.
        variants.setSelection(1);
        Host.settle();
        assertEquals(asList("EB W HASTINGS ST FS BURRARD ST ic_route_beginstop", "EB W HASTINGS ST FS GRANVILLE ST ic_route_endstop"),
                stopRows(east));
        assertEquals(asList("WB W HASTINGS ST FS GRANVILLE ST ic_route_beginstop", "WB W HASTINGS ST FS BURRARD ST ic_route_endstop"),
                stopRows(tab(route, 2)));
    }

    @Test
    public void aStopTapOpensThatStopOnTheRoute() {
        MainActivity a = openR04();
        // The tapped stop's id 1003 and the route id 7 reach StopFragment as arguments.
        tapRow(tab(shown(a), 1), 2);   // row 0 is the variant header
        Fragment stop = shown(a);
        assertTrue(stop instanceof StopFragment);
        assertEquals(1003, stop.getArguments().getInt("STOP_ID"));
        assertEquals(7, stop.getArguments().getInt("ROUTE_ID"));
        a.onBackPressed();   // both taps pushed their screen
        Host.settle();
        assertTrue(shown(a) instanceof RouteDetailFragment);
        a.onBackPressed();
        Host.settle();
        assertTrue(shown(a) instanceof RouteRangeListFragment);
    }

    @Test
    public void alertsTabShowsTheRoutesCurrentAlertsBetweenHeaderAndFooterAndReloadsOnPull() throws Exception {
        // Hours count from now. a1 is current (posted an hour ago, expires in an hour), a2 expired
        // two hours ago, and a3 belongs to route 14. Only a1 should show.
        saveAlert("a1", "R4 detour at Granville", "R04", -1, 1);
        saveAlert("a2", "R4 detour ended", "R04", -3, -2);
        saveAlert("a3", "14 stop closed", "14", -1, 1);
        MainActivity a = Host.start("http://links.example/route/7").get();
        Fragment alerts = tab(shown(a), 0);
        String header = a.getString(R.string.route_alerts_header);
        String footer = a.getString(R.string.route_alerts_footer, "R04");
        // The alert rows sit between the route title with the header and the footer, whose
        // argument is the route short name.
        assertEquals(asList("R04 41st Ave", header, "R4 detour at Granville", footer), alertTexts(alerts));

        // a4 is added after the tab has loaded, so it shows only after the refresh; being posted
        // now, it lists ahead of a1.
        saveAlert("a4", "R4 bus bay moved", "R04", 0, 1);
        SwipeRefreshLayout pull = alerts.getView().findViewById(R.id.refresh_layout);
        pull.setRefreshing(true);   // what a pull does: the spinner, then the layout's listener
        // The refresh listener is read by reflection from SwipeRefreshLayout's private field
        // mListener, so renaming that field in the library breaks this test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        Host.settle();
        // The fragment must turn the spinner off once the reload completes.
        assertFalse(pull.isRefreshing());
        assertEquals(asList("R04 41st Ave", header, "R4 bus bay moved", "R4 detour at Granville", footer), alertTexts(alerts));
    }

    @Test
    public void alertsTabPausedWhileItLoadsShowsTheAlertWhenResumed() {
        saveAlert("a1", "R4 detour at Granville", "R04", -1, 1);
        // Starts with no link, then opens route 7 through openHeldBack, so the pause and resume
        // fall while the alerts tab is loading. Counting down the latch lets the load finish.
        ActivityController<MainActivity> c = Host.start(null);
        CountDownLatch gate = Host.openHeldBack(c, "http://links.example/route/7");
        c.pause().resume();
        gate.countDown();
        Host.settle();
        assertTrue(alertTexts(tab(shown(c.get()), 0)).contains("R4 detour at Granville"));
    }

    @Test
    public void anUnknownRouteGoesBackWithTheIncorrectLinkMessage() {
        ActivityController<MainActivity> c = Host.start("http://links.example/route");
        // Route 99 does not exist, so the new intent leaves the routes page shown and raises the
        // incorrect-link toast.
        c.newIntent(new Intent("INA", Uri.parse("http://links.example/route/99")));
        Host.settle();
        assertTrue(shown(c.get()) instanceof RouteRangeListFragment);
        assertEquals(c.get().getString(R.string.error_messageIncorrectLinkData), ShadowToast.getTextOfLatestToast());
    }

    private static MainActivity openR04() {
        MainActivity a = Host.start("http://links.example/route").get();
        tapRow(tab(shown(a), 6), 1);   // row 0 is the RapidBus header
        return a;
    }

    /**
     * Times are hours from now, negative for the past, formatted as UTC ISO strings. Id, body,
     * route and times vary per call; the source and last field are fixed.
     */
    private static void saveAlert(String id, String body, String route, int postedInHours, int expiresInHours) {
        String posted = DateFormats.formatUtcIso(DateFormats.hoursFromNow(postedInHours));
        String expires = DateFormats.formatUtcIso(DateFormats.hoursFromNow(expiresInHours));
        AlertDatabase.saveAlert(new AlertDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase(),
                new Alert(id, body, "src", posted, expires, route, null));
    }

    /** The texts of the alerts tab without the alert rows' time stamps. */
    private static List<String> alertTexts(Fragment alerts) {
        List<String> out = new ArrayList<>();
        // Rows starting with Posted are dropped because their text depends on when the test runs.
        for (String s : text(alerts)) if (!s.startsWith("Posted")) out.add(s);
        return out;
    }
}
