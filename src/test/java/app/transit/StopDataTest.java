/*
 * Robolectric tests of stop-level data on the sample database: day tables split into runs of equal
 * intervals, headsigns and route groups at a stop, and stops by route, headsign and code. They
 * also cover nearby search, the route timetable loader with and without a service lookup, and the
 * stop details table. install() prepares the database the same way DeparturesTest does. Each test
 * builds its DAOs, StopSearch, StopQuery, loaders or views over the shared db. Results are
 * flattened to strings with ids(), time() and the imported times(), so each check compares one
 * line.
 */
package app.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static app.timetable.DeparturesTest.times;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import R.CalendarDao;
import R.RouteStopDao;
import R.StopDao;
import R.TransitDatabaseHelper;
import app.core.TimeOfDay;
import app.timetable.Headsign;
import app.timetable.Route;
import app.timetable.Stop;
import app.timetable.StopTimetable;
import app.timetable.StopQueries;
import app.timetable.Timetable;
import app.timetable.TimetableStore;
import ca.zenvitix.mobile.android.Host;
import ca.zenvitix.mobile.android.R;
import ca.zenvitix.mobile.android.data.StopSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stops, routes and day tables at a stop on the installed sample database. */
@RunWith(RobolectricTestRunner.class)
public class StopDataTest {
    /**
     * Robolectric's application context, used for the database helper, the loader, route summaries
     * and the views of the details table.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;

    @Before
    public void install() throws Exception {
        Host.freshProcess();
        TransitDatabaseHelper helper = TransitDatabaseHelper.getInstance(app);
        helper.copyDatabase();
        db = helper.getReadableDatabase();
    }

    /**
     * Picks one id per element by type: the stop id, the headsign id, or the route short name.
     * Anything else is cast to StopQuery.RouteGroup and printed as short name and stop id list, so
     * an element of some other type fails that cast.
     */
    private static String ids(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Stop) out.add(String.valueOf(((Stop) item).getId()));
            else if (item instanceof Headsign) out.add(String.valueOf(((Headsign) item).getHeadsignId()));
            else if (item instanceof Route) out.add(((Route) item).getShortName());
            else out.add(((StopQuery.RouteGroup) item).shortName + ":" + ((StopQuery.RouteGroup) item).stopIds);
        }
        return String.join(" ", out);
    }

    private static String time(TimeOfDay time) {
        return time.getHour() + ":" + TimeOfDay.pad(time.getMinute());
    }

    @Test
    public void dayTablesSplitIntoRunsOfEqualIntervals() {
        // loadStops gives one StopGroup per day set; the test takes the third, whose daysKey is
        // 64.
        List<?> groups = new TimetableLoader(new CalendarDao(db), db).loadStops(1001);
        assertEquals(3, groups.size());
        TimetableLoader.StopGroup sunday = (TimetableLoader.StopGroup) groups.get(2);
        assertEquals(64, sunday.daysKey);
        List<String> runs = new ArrayList<>();
        for (Object item : sunday.runs.getRuns()) {
            StopRunGrouper.Run run = (StopRunGrouper.Run) item;
            // Each run prints as first-last, its step in minutes and its count.
            runs.add(time(run.first) + "-" + time(run.last) + " every " + run.step + " x" + run.count);
        }
        // 7:00 to 22:00 every 20 minutes is 15 hours × 3 = 45 steps, and 24:40 to 27:10 every 30
        // is 150 / 30 = 5 steps. A lone gap, such as 22:00 to 23:00 or 23:00 to 24:40 (100
        // minutes), forms its own run of count 1. Each run's last time is the next run's first.
        assertEquals(Arrays.asList("7:00-22:00 every 20 x45", "22:00-23:00 every 60 x1",
                "23:00-24:40 every 100 x1", "24:40-27:10 every 30 x5"), runs);
    }

    @Test
    public void headsignsRoutesAndRelatedStopsAtAStop() {
        assertEquals("1 60 70", ids(StopQueries.queryHeadsigns(db, 1001)));
        StopSearch search = new StopSearch(db);
        assertEquals("014 R04 N09", ids(search.getRouteStops(1001)));
        assertEquals("992", search.findBestRoute(8078).getShortName());
        assertNull(search.findBestRoute(8035));
        // The related ids of a stop include the stop itself. For 8044 the list puts 8073 first,
        // and a stop with no relatives yields only its own id.
        assertEquals(Arrays.asList(8073, 8044), search.getRelatedStopIds(8044));
        assertEquals(Arrays.asList(1001), search.getRelatedStopIds(1001));
    }

    @Test
    public void stopsByRouteHeadsignIdAndCodeAndTheRouteSummary() {
        StopDao stops = new StopDao(db);
        RouteStopDao routeStops = new RouteStopDao(db, stops);
        assertEquals("12231 12229", ids(routeStops.getStopsByRoute(5, 0)));
        assertEquals("8019 8021", ids(routeStops.getStopsByHeadsign(20, 0, 0)));
        // With 7 as the last argument, neither lookup matches anything, so both give empty lists
        // and the joined string is empty.
        assertEquals("", ids(routeStops.getStopsByRoute(5, 7)) + ids(routeStops.getStopsByHeadsign(20, 0, 7)));
        // Returns the names "14", "N09" and "R04" for stop 1001, in that order, although the
        // route's short name elsewhere is "014".
        assertEquals(Arrays.asList("14", "N09", "R04"), routeStops.getHeadsignsForStop(1001, true));
        assertEquals(Arrays.asList("014", "992"), routeStops.getRouteNamesForHeadsigns(Arrays.asList(1, 10), false));
        assertEquals("EB W HASTINGS ST FS BURRARD ST", stops.get(1001).getName());
        assertEquals(1004, stops.getStopByCode(50004).getId());
        // The summary names the first and last stop of headsign 1's list, then the street the
        // route runs along.
        assertEquals("From EB W HASTINGS ST FS BURRARD ST to EB W HASTINGS ST FS GRANVILLE ST via HASTINGS ST",
                StopSummaries.buildRouteSummary(app, routeStops.getStopsByHeadsign(1, 0, 0)).toString());
    }

    @Test
    public void stopsAndRouteGroupsNearAPoint() {
        Location burrard = new Location("test");
        burrard.setLatitude(49.2858);
        burrard.setLongitude(-123.1201);
        assertEquals("014:[1004, 1001] R04:[1004, 1001] N09:[1004, 1001] 992:[8039]",
                ids(new StopQuery(db).findNearbyRoutes(burrard)));
        // With a null id array, every stop within the 0.004 bound comes back. With an array, only
        // those ids come back, and in the query's order (1001 before 8073), not the array's.
        assertEquals("8039 1004 1001 12229 8073", ids(new StopQuery(db).findStops(burrard, 0.004, null)));
        assertEquals("1001 8073", ids(new StopQuery(db).findStops(burrard, 0.004, new int[] {8073, 1001})));
    }

    /**
     * Four timetables, services 10 and 11 each for headsigns 0 and 1, with two trips apiece: eight
     * trips in all.
     */
    private static StopTimetable twoDirectionsOfMondayToThursdayAndFriday() {
        StopTimetable schedule = new StopTimetable();
        schedule.addTimetable(new Timetable(1001, 10, 0, new byte[] {(byte) 0x86, 0, (byte) 0x87, 0}));
        schedule.addTimetable(new Timetable(1001, 11, 0, new byte[] {(byte) 0x86, 0, (byte) 0x88, 0}));
        schedule.addTimetable(new Timetable(1001, 10, 1, new byte[] {(byte) 0x86, 30, (byte) 0x87, 30}));
        schedule.addTimetable(new Timetable(1001, 11, 1, new byte[] {(byte) 0x86, 30, (byte) 0x89, 30}));
        return schedule;
    }

    @Test
    public void routeTimetableKeepsTheSharedTimesOfEachDirectionAndLoadsWithoutACalendar() {
        // Adds calendar rows for services 10 and 11, which the schedule builder uses and the
        // sample data lacks, so the service lookup can find them.
        db.execSQL("INSERT INTO calendar VALUES (10, '2024-01-01', '2099-12-31', 15), (11, '2024-01-01', '2099-12-31', 16)");
        TimetableLoader2 loader = new TimetableLoader2(app, (stopId, services, routeId, direction) ->
                twoDirectionsOfMondayToThursdayAndFriday(), 1001, 0, 0, null);
        // With a service lookup set, the loaded schedule keeps six of the eight trips, each shared
        // time once, in sorted order.
        loader.setServiceLookup(new CalendarDao(db), (byte) 0);
        assertEquals("6:00 6:30 7:00 7:30 8:00 9:30", times(loader.loadInBackground().schedule.getSortedTrips()));
        loader = new TimetableLoader2(app, (stopId, services, routeId, direction) ->
                twoDirectionsOfMondayToThursdayAndFriday(), 1001, 0, 0, null);
        // A loader with no setServiceLookup call still loads and returns all eight trips.
        assertEquals(8, loader.loadInBackground().schedule.getSortedTrips().size());
    }

    @Test
    public void stopTableShowsFirstMiddleAndLastTripOfAThreeTripDay() {
        TimetableStore store = new TimetableStore();
        // 15:50, then 30 minutes later once, then 16:50.
        store.addTimetable("997 MISSION", new Timetable(8019, 1, 20, new byte[] {(byte) 0x8F, 50, 30, 1, (byte) 0x90, 50}));
        FrameLayout container = new FrameLayout(app);
        // show() fills the first, through and last stop views under the container in 12-hour form
        // with a p suffix. The through view holds the middle of the three trips.
        new RouteDetailsTable(new CalendarDao(db), container).show(store);
        assertEquals("03.50p", ((TextView) container.findViewById(R.id.route_details_first_stop)).getText().toString());
        assertEquals("04.20p", ((TextView) container.findViewById(R.id.route_details_through_stops)).getText().toString());
        assertEquals("04.50p", ((TextView) container.findViewById(R.id.route_details_last_stop)).getText().toString());
    }
}
