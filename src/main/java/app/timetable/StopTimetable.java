/*
 * Merges several Timetable objects into one view whose departures form a single time-ordered list.
 * That list is built on first need and cached in sortedTrips. The cache is dropped whenever a
 * timetable is added or clearCache is called. First and last departures come from the cache when
 * it exists, and otherwise from a scan of each timetable. Departure lookups, hour filters and
 * service breaks hand the sorted list to TimetableBase helpers.
 */
package app.timetable;

import android.util.Log;

import app.core.TimetableBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 *  Aggregation class for multiple timetables for the same stop.
 */
public class StopTimetable extends TimetableBase {
	public static final String TAG = "a";

    /**
     * Reordered in place, most trips first, by getSortedTrips and getTimetables.
     */
    private List timetables;
    /**
     * Null means not yet built. With one timetable it is that timetable's own departure list
     * rather than a merged copy.
     */
    private List sortedTrips; // cache

    public StopTimetable() {
        this.timetables = new ArrayList();
    }

    public void addTimetable(Timetable timetable) {
        this.timetables.add(timetable);
        this.sortedTrips = null;

        // The list is never empty after the add, so this check always runs and only warns; the
        // first timetable added is compared with itself.
        if (this.timetables.size() > 0) {
            Timetable first = (Timetable) this.timetables.get(0);
            if (first.getStopId() != timetable.getStopId())
                Log.w(TAG, "Combining timetables with mismatched stops: " + first.getStopId() + " and "
                        + timetable.getStopId());
        }
    }

    public void addTimetables(StopTimetable other) {
        // getTimetables also sorts the other aggregate's list in place by trip count.
        Iterator iterator = other.getTimetables().iterator();
        while (iterator.hasNext()) {
            addTimetable((Timetable) iterator.next());
        }
    }

    public DepartureTime firstDeparture() {
        if (this.sortedTrips != null && this.sortedTrips.size() > 0) {
            return (DepartureTime) this.sortedTrips.get(0);
        }
        else {
            // Keeps the earliest first departure across the timetables; on equal minutes the one
            // found first stays.
            DepartureTime time = null;
            for (Iterator it = this.timetables.iterator(); it.hasNext(); ) {
                DepartureTime nextTime = ((Timetable) it.next()).getFirstDeparture();
                // An empty timetable has no first departure and is passed over.
                if (nextTime == null) continue;
                if (time != null) {
                    int nextTotalMinutes = nextTime.minutesOfDay();
                    int minTotalMinutes = time.minutesOfDay();
                    if (nextTotalMinutes >= minTotalMinutes)
                        continue;
                }
                time = nextTime;
            }
            return time;
        }
    }

    /**
     * Union of the hours of all timetables, without duplicates and sorted.
     */
    public List getHours() {
        if (this.sortedTrips == null)
            getSortedTrips();
        // The set drops hours shared by several timetables, and the sort then gives ascending
        // order.
        HashSet set = new HashSet();
        Iterator iterator = this.timetables.iterator();
        while (iterator.hasNext()) {
            set.addAll(((Timetable) iterator.next()).getHours());
        }
        ArrayList list = new ArrayList(set);
        Collections.sort(list);
        return list;
    }

    public List getServiceBreaks() {
        return TimetableBase.findServiceBreaks(this.getSortedTrips());
    }

    public DepartureTime lastDeparture() {
        if (sortedTrips != null && sortedTrips.size() > 0) {
            return (DepartureTime) sortedTrips.get(sortedTrips.size() - 1);
        }

        Iterator iterator = timetables.iterator();
        DepartureTime lastDeparture = null;
        while (iterator.hasNext()) {
            DepartureTime departure = ((Timetable) iterator.next()).getLastDeparture();
            // The strict comparison keeps the departure found earlier when two share the same
            // minute of day.
            if (departure != null && (lastDeparture == null || departure.minutesOfDay() > lastDeparture.minutesOfDay())) {
                lastDeparture = departure;
            }
        }

        return lastDeparture;
    }

    public DepartureTime departureAt(Calendar calendar, int dayShift) {
        if (sortedTrips == null) {
            getSortedTrips();
        }
        if (sortedTrips.size() == 0) {
            return null;
        }
        int index = findIndexAt(sortedTrips, calendar, dayShift);
        // findIndexAt reports no departure as -1 or as the list size, and both give null.
        if (index == -1 || index == sortedTrips.size()) {
            return null;
        }
        return (DepartureTime) sortedTrips.get(index);
    }

    public int countTrips() {
        int count = 0;
        // Summing getDepartures sizes decodes each packed schedule as a side effect.
        for (Timetable t : (List<Timetable>) timetables) {
            count += t.getDepartures().size();
        }
        return count;
    }

    public List getSortedTrips() {
        // A cache hit returns the field itself, while a fresh build returns an unmodifiable view.
        if (sortedTrips != null) {
            return this.sortedTrips;
        }

        if (timetables.size() == 0) {
            sortedTrips = new ArrayList(0);
            return Collections.unmodifiableList(sortedTrips);
        }

        if (timetables.size() == 1) {
            sortedTrips = ((Timetable) timetables.get(0)).getDepartures();
            return Collections.unmodifiableList(sortedTrips);
        }

        int serviceId = ((Timetable) timetables.get(0)).getServiceId();
        Iterator i = timetables.iterator();
        while (i.hasNext()) {
            Timetable t = (Timetable) i.next();
            // Differing service IDs only log a warning, and the timetables are still merged.
            if (t.getServiceId() != serviceId)
                Log.w(TAG, "Combining timetables with mismatched service IDs: " + serviceId + " and "
                        + t.getServiceId());
        }

        // Timetables with the most trips first.
        Collections.sort(timetables, new TripCountComparator());

        // Allocate room for all trips at once.
        sortedTrips = new ArrayList(countTrips());

        Iterator iterator2 = timetables.iterator();
        while (iterator2.hasNext()) {
            sortedTrips.addAll(((Timetable) iterator2.next()).getDepartures());
        }

        // Collections.sort is stable, so departures at the same time keep the order of the
        // trip-count sort above, with the timetable holding more trips first.
        Collections.sort(sortedTrips);

        return Collections.unmodifiableList(sortedTrips);
    }

    public List getDepartures(Calendar calendar, int limit, int dayShift, boolean includesNextDay) {
        if (this.sortedTrips == null)
            this.getSortedTrips();
        return TimetableBase.collectDepartures(this.sortedTrips, calendar, limit, dayShift, includesNextDay);
    }

    public List getTripsInHour(byte hour) {
        if (this.sortedTrips == null)
            this.getSortedTrips();
        return TimetableBase.filterByHour(this.sortedTrips, hour);
    }

    public int getTimetableCount() {
        if (this.timetables == null)
            return 0;
        return this.timetables.size();
    }

    public List getTimetables() {
        // Returns the live list after sorting it in place, not a copy.
        Collections.sort(this.timetables, new TripCountComparator());
        return this.timetables;
    }

    /**
     * Needed after a member timetable's departures change, for example through
     * Timetable.setDepartures, because the cache is not rebuilt otherwise.
     */
    public void clearCache() {
        this.sortedTrips = null;
    }

    public boolean isEmpty() {
        if (timetables.size() == 0 || firstDeparture() == null)
            return true;
        return false;
    }

    public static class TripCountComparator implements Comparator {
        public int compareTripCounts(Timetable timetable1, Timetable timetable2) {
            // Sorts descending by trip count: 30 trips against 12 gives 12 - 30 = -18, which
            // places the larger timetable first.
            return timetable2.getDepartures().size() - timetable1.getDepartures().size();
        }

        @Override
        public int compare(Object lhsObj, Object rhsObj) {
            return compareTripCounts((Timetable)lhsObj, (Timetable)rhsObj);
        }
    }
}
