/*
 * Robolectric tests that check departure lookup, calendar exceptions, schedule decoding, day
 * grouping and the route and headsign provider against the sample transit database. Before each
 * test, install() calls Host.freshProcess(), then copyDatabase(), then opens the database, in that
 * order. Each test then builds CalendarDao, TimetableTripDao, DepartureFinder, StopTimetable or
 * TimetableStore over that one handle. The static times() helper turns any list of TimeOfDay
 * values into one space-separated line, so every expectation is a single string compare.
 * StopDataTest imports times() as well.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import R.CalendarDao;
import R.TimetableTripDao;
import R.TransitDatabaseHelper;
import app.core.TimeOfDay;
import ca.zenvitix.mobile.android.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Services, schedules and next departures on the installed sample database. */
@RunWith(RobolectricTestRunner.class)
public class DeparturesTest {
    /**
     * Opened in install() before every test and shared by every DAO a test builds, so all of them
     * read the same copied data.
     */
    private SQLiteDatabase db;

    @Before
    public void install() throws Exception {
        Host.freshProcess();
        TransitDatabaseHelper helper = TransitDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The copy is made before getReadableDatabase, so the handle returned opens the copied
        // sample data.
        helper.copyDatabase();
        db = helper.getReadableDatabase();
    }

    /** Times on the service day's clock: 24:15 is a quarter past midnight of the next date. */
    public static String times(List<?> departures) {
        List<String> out = new ArrayList<>();
        // Every element is cast to TimeOfDay, so a list of anything else throws
        // ClassCastException. Hours are not wrapped at 24: a trip at hour 24, minute 5 prints as
        // 24:05. Minutes go through TimeOfDay.pad, which is why 24:00 keeps two digits.
        for (Object trip : departures) out.add(((TimeOfDay) trip).getHour() + ":" + TimeOfDay.pad(((TimeOfDay) trip).getMinute()));
        return String.join(" ", out);
    }

    /**
     * Builds a new DepartureFinder on each call and asks for at most limit departures from the
     * given moment. The month is 1-based here and converted to GregorianCalendar's 0-based month,
     * so next(1001, 2026, 3, 1, 0, 5, 3) asks about 1 March 2026 at 00:05. The two trailing
     * filters are passed as null.
     */
    private String next(int stopId, int year, int month, int day, int hour, int minute, int limit) {
        DepartureFinder finder = new DepartureFinder(new CalendarDao(db), new TimetableTripDao(db));
        return times(finder.findDepartures(new GregorianCalendar(year, month - 1, day, hour, minute), stopId, limit, null, null));
    }

    /**
     * Gives the set form that getServiceIdsForDate returns and getTrips takes, so comparisons
     * ignore order and duplicates.
     */
    private static Set<Integer> services(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void nextDeparturesLateEveningAfterMidnightAndAfterTheLastTrip() {
        // Wednesday 23:50: today's trips that run past midnight.
        assertEquals("24:00 24:30 24:40", next(1001, 2026, 1, 14, 23, 50, 3));
        // Sunday 1 March 00:05: Saturday 28 February's late trips (a Tuesday's would start 24:30).
        assertEquals("24:15 24:40 25:10", next(1001, 2026, 3, 1, 0, 5, 3));
        // Saturday 31 May 23:30, the last boat gone: Sunday 1 June's (a Thursday's would start 6:16).
        assertEquals("8:16 8:46", next(8037, 2025, 5, 31, 23, 30, 2));
        // Tuesday 31 March 18:00, the last train gone: Wednesday runs the same timetable again.
        assertEquals("15:50 16:20", next(8019, 2026, 3, 31, 18, 0, 2));
    }

    @Test
    public void exceptionDatesAddAndRemoveServicesEachTimeTheyAreAsked() {
        // Christmas, a Friday, runs the Sunday service; so does Boxing Day, a Saturday.
        assertEquals("7:00 7:20", next(1001, 2026, 12, 25, 6, 30, 2));
        CalendarDao calendar = new CalendarDao(db);
        // Each date is asked twice, so a second identical query must give the same set as the
        // first; an exception lookup that left state behind would fail on the second pass.
        for (int i = 0; i < 2; i++) {
            // Month 11 is December, because GregorianCalendar counts months from 0.
            assertEquals(services(3), calendar.getServiceIdsForDate(new GregorianCalendar(2026, 11, 25), true));
            assertEquals(services(3), calendar.getServiceIdsForDate(new GregorianCalendar(2026, 11, 26), true));
        }
        // With false as the second argument, the same two dates give services 1 and 2 instead of
        // 3, so the exception handling depends on that flag.
        assertEquals(services(1), calendar.getServiceIdsForDate(new GregorianCalendar(2026, 11, 25), false));
        assertEquals(services(2), calendar.getServiceIdsForDate(new GregorianCalendar(2026, 11, 26), false));
        // 25 September (month 8) gives service 1 even with the flag set to true.
        assertEquals(services(1), calendar.getServiceIdsForDate(new GregorianCalendar(2026, 8, 25), true));
    }

    @Test
    public void scheduleBlobDecodesAbsoluteTimesAndRepeatsForTheChosenRouteAndDirection() {
        TimetableTripDao trips = new TimetableTripDao(db);
        // With both filters null, two timetables come back for service 2. With the pair 1, 1 none
        // come back, and with 1, 0 exactly one does.
        assertEquals(2, trips.getTrips(1001, services(2), null, null).getTimetableCount());
        assertEquals(0, trips.getTrips(1001, services(2), 1, 1).getTimetableCount());
        // Route 014 eastbound on Saturday: 6:00, every 15 minutes 64 times, then 23:00 and 24:15.
        StopTimetable saturday = trips.getTrips(1001, services(2), 1, 0);
        List<?> all = saturday.getSortedTrips();
        // The count is 67: one first trip, 64 repeats, then 23:00 and 24:15. The 64th repeat lands
        // at 6:00 + 64 × 15 min = 22:00, which is why indexes 63 to 66 read 21:45 22:00 23:00
        // 24:15.
        assertEquals(67, all.size());
        assertEquals("6:00 6:15", times(all.subList(0, 2)));
        assertEquals("21:45 22:00 23:00 24:15", times(all.subList(63, 67)));
        // The hour columns of the route timetable, and the trips in one.
        List<Byte> hours = new ArrayList<>();
        // Hours 6 through 24 inclusive, 19 columns. The after-midnight trip stays in hour 24
        // rather than 0.
        for (int hour = 6; hour <= 24; hour++) hours.add((byte) hour);
        assertEquals(hours, saturday.getHours());
        assertEquals("24:15", times(saturday.getTripsInHour((byte) 24)));
    }

    @Test
    public void flagsAndLastDeparturesOfSchedulesAndStopsWithAnEmptyTimetable() {
        // 5:10 with flags 2, then 5:20 with flags 3: the last minute byte has its top bit set.
        Timetable flagged = new Timetable(1001, 1, 0, new byte[] {(byte) 0x85, (byte) 0x8A, (byte) 0x85, (byte) 0xD4});
        assertEquals(2, flagged.getFirstDeparture().getFlags());
        assertEquals(3, flagged.getLastDeparture().getFlags());
        // 6:00, then every 15 minutes twice: the schedule ends with an interval.
        Timetable repeats = new Timetable(1001, 1, 0, new byte[] {(byte) 0x86, 0, 15, 2});
        // The last departure of repeats is computed from its trailing interval: 6:00 plus two
        // 15-minute steps gives 6:30.
        assertEquals("5:20 6:30", times(Arrays.asList(flagged.getLastDeparture(), repeats.getLastDeparture())));
        StopTimetable stop = new StopTimetable();
        stop.addTimetable(flagged);
        // A timetable with an empty schedule is added alongside flagged. The first and last
        // departures still come from flagged, so the empty one neither fails nor counts.
        stop.addTimetable(new Timetable(1001, 1, 1, new byte[0]));
        assertEquals("5:10 5:20", times(Arrays.asList(stop.firstDeparture(), stop.lastDeparture())));
    }

    @Test
    public void timetablesGroupByTheWeekdaysThatShareServices() {
        TimetableStore store = new TimetableStore();
        // Rows are read one by one into TimetableRow and added to the store. The cursor is closed
        // before grouping, so groupByDays works from the store alone.
        Cursor rows = TimetableStore.queryStop(db, 1001);
        while (rows.moveToNext()) {
            TimetableStore.TimetableRow row = new TimetableStore.TimetableRow(rows);
            store.addTimetable(row.headsign, new Timetable(row.stopId, row.serviceId, row.headsignId, row.schedule));
        }
        rows.close();
        // SparseArray keeps its keys in ascending order, so the loop visits groups by key and the
        // expected list follows that order.
        SparseArray<StopTimetable> byDays = store.groupByDays(new CalendarDao(db), "14 HASTINGS");
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < byDays.size(); i++) {
            StopTimetable days = byDays.valueAt(i);
            groups.add(byDays.keyAt(i) + ": " + times(Arrays.asList(days.firstDeparture(), days.lastDeparture())));
        }
        assertEquals(Arrays.asList("31: 5:00 24:30", "32: 6:00 24:15", "64: 7:00 23:00"), groups);
    }

    @Test
    public void providerFindsRoutesAndHeadsigns() {
        Context app = RuntimeEnvironment.getApplication();
        Route expo = Route.findById(app, 2);
        assertEquals("992 EXPO LINE EW", expo.getShortName() + " " + expo.getLongName() + " " + expo.getDirections());
        assertEquals(3, Route.findByShortName(app, "997").getId());
        // An unknown route id yields null rather than an exception.
        assertNull(Route.findById(app, 99));
        assertEquals(20, Headsign.queryHeadsignId(app, "997", "West Coast Express Train To Mission", 0));
        // The same route and headsign in direction 1 yields 0, while direction 0 yields id 20.
        assertEquals(0, Headsign.queryHeadsignId(app, "997", "West Coast Express Train To Mission", 1));
    }
}
