/*
 * Opens MainActivity on rail links and checks the SkyTrain line tabs, station departures and
 * chips, the West Coast Express stations and SeaBus through the Pages helpers. Each test's start
 * stores its activity controller in c, which send and openPausedWhileLoading then act on. The
 * @After method pauses that activity and resets the clock that some tests fix to Wednesday 17:30,
 * which the expected times depend on.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.seabus.SeabusFragment;
import app.stops.StopFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ui.transit.LineSelectFragment;
import ui.transit.StationDeparturesFragment;
import ui.transit.StationFragment;
import ui.transit.WestCoastExpressFragment;

/** SkyTrain lines and stations, West Coast Express and SeaBus, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RailScreensTest {
    private ActivityController<MainActivity> c;

    /** Pausing stops the stations' minute refresh timers, which would fire in a later test. */
    @After
    public void pauseAndRealClock() {
        if (c != null) c.pause();
        Host.resetClock();
    }

    private MainActivity start(String path) {
        // A null path starts the activity with no link.
        c = Host.start(path == null ? null : "http://links.example/" + path);
        return c.get();
    }

    @Test
    public void skyTrainPageHasATabPerLineListingItsStationsInOrderWithLineIcons() {
        MainActivity a = start("skytrain");
        Fragment page = shown(a);
        assertTrue(page instanceof LineSelectFragment);
        assertEquals(asList("Expo Line", "Millennium Line", "Canada Line"), tabTitles(page));
        // The first and last station of each line carry that line's "_first" and "_last" icons.
        assertEquals(asList("Burrard Station ic_bus_first", "Granville Station ic_bus_last"), stopRows(tab(page, 0)));
        assertEquals(asList("Commercial-Broadway Station ic_tram_first", "VCC-Clark Station ic_tram_last"), stopRows(tab(page, 1)));
        assertEquals(asList("Vancouver City Centre Station ic_rail_first", "Yaletown-Roundhouse Station ic_rail_last"),
                stopRows(tab(page, 2)));
    }

    @Test
    public void aLineLinkOpensOnThatLinesTabAndItsStationsInTheLinesHeader() {
        MainActivity a = start("skytrain/980");
        ViewPager pager = shown(a).getView().findViewById(R.id.pager);
        // The line link selects pager item 2, the third tab.
        assertEquals(2, pager.getCurrentItem());
        // Tapping row 1 of that tab opens a station whose header begins with the branch text and
        // then the station name.
        tapRow(tab(shown(a), 2), 1);
        assertEquals(asList(a.getString(R.string.skytrain_canada_line_branch), "Yaletown-Roundhouse Station"),
                text(shown(a)).subList(0, 2));
    }

    @Test
    public void aStationShowsTheNextSixTrainsOfItsTwoPlatformsMerged() {
        // Fixed at Wednesday 17:30, so the list holds weekday trains around 05.30p.
        Host.setLocalTime(Calendar.WEDNESDAY, 17, 30);
        MainActivity a = start("skytrain");
        tapRow(tab(shown(a), 0), 0);
        assertTrue(shown(a) instanceof StationDeparturesFragment);
        assertEquals("Burrard Station", a.getTitle().toString());
        List<String> expected = new ArrayList<>(asList("Expo Line", "Burrard Station", "Zone  1", "Next trains"));
        // The six times alternate between the two platforms: even indexes go to Waterfront and odd
        // ones to King George, for example 05.29p and then 05.30p.
        String[] times = {"05.29p", "05.30p", "05.35p", "05.36p", "05.41p", "05.42p"};
        for (int i = 0; i < 6; i++)   // 8078 towards Waterfront, 8039 towards King George
            expected.addAll(asList(times[i], i % 2 == 0 ? "Expo Line to Waterfront" : "Expo Line to King George", "Scheduled"));
        // Only the first expected.size() texts are compared, so whatever follows the six trains is
        // not checked.
        assertEquals(expected, text(shown(a)).subList(0, expected.size()));
    }

    @Test
    public void aStationsChipsListTheRoutesNearbyAndAChipOpensItsNearestStop() {
        MainActivity a = start("stop/8039");
        assertTrue(shown(a) instanceof StationDeparturesFragment);
        RecyclerView list = shown(a).getView().findViewById(R.id.recycler_view);
        // Scrolls to the last item and settles so the chips row is laid out before it is read and
        // clicked.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle();
        List<String> text = Host.visibleText(list);
        // Everything from "Other platforms" to the end are the nearby route numbers on the chips.
        assertEquals(asList("Other platforms", "14", "R04", "N09"), text.subList(text.indexOf("Other platforms"), text.size()));
        // After the scroll, the last child is the chips row.
        ViewGroup chips = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        ((View) findText(chips, "14").getParent()).performClick();   // the chip around its number
        Host.settle();
        assertTrue(shown(a) instanceof StopFragment);
        // The chip for 14 opens stop 1004.
        assertEquals(1004, shown(a).getArguments().getInt("STOP_ID"));
    }

    @Test
    public void westCoastExpressListsItsStationsAndAStationShowsNoNextDepartures() {
        MainActivity a = start("wcx");
        assertTrue(shown(a) instanceof WestCoastExpressFragment);
        assertEquals(asList("Waterfront Station ic_ferry_first", "Mission City Station ic_ferry_stop_8020"), stopRows(shown(a)));
        // Row 1 is Mission City, and tapping it opens a StationFragment rather than a departures
        // page.
        tapRow(shown(a), 1);
        assertTrue(shown(a) instanceof StationFragment);
        assertEquals("Mission City Station", a.getTitle().toString());
        List<String> text = text(shown(a));
        assertEquals(asList("West Coast Express", "Mission City Station", "Timetable"), text.subList(0, 3));
        // A West Coast Express station shows a timetable but no next trains.
        assertFalse(text.contains("Next trains"));
        // A stop link for one of its stations also opens a StationFragment.
        send("stop/8019");
        assertTrue(shown(a) instanceof StationFragment);
        assertEquals("Waterfront Station", a.getTitle().toString());
    }

    @Test
    public void aLineOrAStationPausedWhileLoadingShowsItsRowsWhenResumed() {
        MainActivity a = start(null);
        openPausedWhileLoading("wcx");
        assertEquals(asList("Waterfront Station ic_ferry_first", "Mission City Station ic_ferry_stop_8020"), stopRows(shown(a)));
        openPausedWhileLoading("stop/8019");
        assertEquals(asList("West Coast Express", "Waterfront Station", "Timetable"), text(shown(a)).subList(0, 3));
        // header, timetable and the nearby routes' chips
        assertEquals(3, ((RecyclerView) shown(a).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    private void openPausedWhileLoading(String path) {
        CountDownLatch gate = Host.openHeldBack(c, "http://links.example/" + path);
        // Paused and resumed while the load is still held back, so the load finishes after the
        // resume.
        c.pause().resume();
        gate.countDown();
        Host.settle();
    }

    @Test
    public void seaBusOpensFromTheDrawerAndFromItsStopLinks() {
        Host.setLocalTime(Calendar.WEDNESDAY, 17, 30);
        MainActivity a = start(null);
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.page_seabus, 0);
        // After the drawer is opened without animation and the SeaBus item is fired as a tap
        // would, settling lets the page appear.
        Host.settle();
        assertSeaBus(a, "Waterfront SeaBus", "05.31p", "SeaBus to Lonsdale Quay");
        // A SeaBus link to the other terminal and a stop link both land on SeabusFragment with
        // that terminal's times.
        send("seabus/8035");
        assertSeaBus(a, "Lonsdale Quay SeaBus", "05.38p", "SeaBus to Waterfront");
        send("stop/8037");
        assertSeaBus(a, "Waterfront SeaBus", "05.31p", "SeaBus to Lonsdale Quay");
    }

    private static void assertSeaBus(MainActivity a, String terminal, String first, String destination) {
        assertTrue(shown(a) instanceof SeabusFragment);
        assertEquals(terminal, a.getTitle().toString());
        List<String> text = text(shown(a));
        assertEquals(asList("SeaBus", terminal), text.subList(0, 2));
        // Item 2 is skipped; items 3 to 5 are the next-trains title, the first time and its
        // destination.
        assertEquals(asList("Next trains", first, destination), text.subList(3, 6));
    }

    private void send(String path) {
        c.newIntent(new Intent("INA", Uri.parse("http://links.example/" + path)));
        Host.settle();
    }

    /**
     * A depth-first search that returns the first TextView whose text equals text exactly, or null
     * so that the caller fails.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
            View found = child instanceof ViewGroup ? findText((ViewGroup) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }
}
