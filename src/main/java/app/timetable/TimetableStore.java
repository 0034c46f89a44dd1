/*
 * Collects Timetable objects per stop key and groups them by service ID into StopTimetable
 * aggregates. It also remembers each key's display name and the order in which keys first
 * appeared. Static helpers run the timetable query joined with headsigns, whose column order
 * TimetableRow reads back. groupByDays then merges a stop's service aggregates into one aggregate
 * per set of weekdays that share the same service IDs, using each service's day bitmask from the
 * PreferenceStore.
 */
package app.timetable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import data.PreferenceStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TimetableStore {

    /**
     * Maps a stop key to a SparseArray from service ID to StopTimetable.
     */
    private HashMap schedulesByStop = new HashMap(4);
    private HashMap stopNames = new HashMap(4);
    /**
     * Keeps stop keys in first-insertion order; adding a key again leaves its place unchanged.
     */
    private LinkedHashSet stopKeys = new LinkedHashSet(4);

    public TimetableStore() {
    }

    public static class TimetableRow {
        public int stopId;
        public int serviceId;
        public byte[] schedule;
        public int headsignId;
        public String headsign;
        public int direction;

        /**
         * Column indexes follow the SELECT list in queryRaw, so the two must change together.
         */
        public TimetableRow(Cursor cursor) {
            this.stopId = cursor.getInt(0);
            this.serviceId = cursor.getInt(1);
            this.schedule = cursor.getBlob(2);
            this.headsignId = cursor.getInt(3);
            this.headsign = cursor.getString(4);
            this.direction = cursor.getInt(5);
        }
    }

    public static Cursor queryStop(SQLiteDatabase sqlitedatabase, int stopId) {
        return queryRaw(sqlitedatabase, "stop_id=" + stopId, null);
    }

    private static Cursor queryRaw(SQLiteDatabase sqlitedatabase, String where, String selectionArgs[]) {
        // where is placed into the SQL verbatim. Rows come sorted by stop, then headsign text,
        // then service ID.
        return sqlitedatabase.rawQuery(
                "SELECT stop_id, service_id, schedule, timetable.headsign_id, headsign, direction" +
                        " FROM timetable"
                        + " JOIN headsigns ON timetable.headsign_id=headsigns.headsign_id"
                        + " WHERE " + where
						+ " ORDER BY stop_id, headsign, service_id",
                selectionArgs);
    }

    public static Cursor queryStops(SQLiteDatabase sqlitedatabase, List stopIds) {
        return queryRaw(sqlitedatabase, "stop_id IN (" + TextUtils.join(",", stopIds) + ")", null);
    }

    public void addTimetable(String stopKey, Timetable timetable) {
        addTimetableAs(stopKey, stopKey, timetable);
    }

    public void addTimetableAs(String stopKey, String stopName, Timetable timetable) {
        // A later name for the same key replaces the earlier one.
        stopNames.put(stopKey, stopName);
        stopKeys.add(stopKey);

        SparseArray serviceTimetables = (SparseArray) schedulesByStop.get(stopKey);
        if (serviceTimetables == null) {
            serviceTimetables = new SparseArray(3);
            schedulesByStop.put(stopKey, serviceTimetables);
        }

        int serviceId = timetable.getServiceId();
        // Timetables with the same service ID at one stop share one aggregate.
        StopTimetable stopTimetable = (StopTimetable) serviceTimetables.get(serviceId);
        if (stopTimetable == null) {
            stopTimetable = new StopTimetable();
            serviceTimetables.put(serviceId, stopTimetable);
        }

        stopTimetable.addTimetable(timetable);
    }

    // Groups the timetables of stopKey by the days of the week that have the
    // same services. Services without days are grouped under key 0.
    public SparseArray groupByDays(PreferenceStore store, String stopKey) {
        SparseArray serviceTimetables = (SparseArray) schedulesByStop.get(stopKey);

        SparseArray combinedTimetables = new SparseArray();

        List[] serviceIdsForDay = new List[7];
        for (int day = 0; day < 7; day++) {
            serviceIdsForDay[day] = new LinkedList();
        }

        // SparseArray keys iterate in ascending order, so each day's list holds service IDs in
        // ascending order and equal sets compare equal as lists.
        for (int i = 0; i < serviceTimetables.size(); i++) {
            int serviceId = serviceTimetables.keyAt(i);

            // Get the selected days for this service
            byte effectiveServiceDays = store.getService(serviceId).getDays();
            // A service with no days set lands under key 0, which no weekday group uses, since
            // each weekday key has at least one bit set.
            if (effectiveServiceDays == 0) {
                StopTimetable stopTimetable = (StopTimetable) combinedTimetables.get(0);
                if (stopTimetable == null) {
                    stopTimetable = new StopTimetable();
                    combinedTimetables.append(0, stopTimetable);
                }
                stopTimetable.addTimetables((StopTimetable) serviceTimetables.get(serviceId));
            } else {
                byte bitmask = 1;
                for (byte day = 0; day < 7;) {
                    // Bit n marks day index n, so a days value of 31 (bits 0 to 4) adds the
                    // service to days 0 to 4.
                    if ((bitmask & effectiveServiceDays) > 0) {
                        serviceIdsForDay[day].add(Integer.valueOf(serviceId));
                    }
                    day++;
                    bitmask = (byte) (bitmask << 1);
                }
            }
        }

        // Days with identical service ID lists are merged into one entry.
        byte daysDone = 0;
        byte bitmask = 1;
        // For example, days 0 to 4 with services [3, 7] and days 5 and 6 with [9] give keys 31 and
        // 96. Days already merged, or without services, are skipped.
        for (int day = 0; day < 7; bitmask = (byte) (bitmask << 1), day++) {
            List serviceIds = serviceIdsForDay[day];
            if ((bitmask & daysDone) > 0 || serviceIds.size() == 0)
                continue;

            int daysFlag = bitmask;
            for (int day2 = day + 1; day2 < 7; day2++) {
                byte bitmask2 = (byte) (1 << day2);
                if ((bitmask2 & daysDone) > 0)
                    continue;

                List serviceIds2 = serviceIdsForDay[day2];
                if (serviceIds2.equals(serviceIds)) {
                    daysFlag |= bitmask2;
                }
            }

            StopTimetable stopTimetable = new StopTimetable();
            for (Iterator it = serviceIds.iterator(); it.hasNext();) {
                int serviceId = ((Integer) it.next()).intValue();
                // The combined aggregates hold the same Timetable objects as the per-service ones,
                // not copies.
                stopTimetable.addTimetables((StopTimetable) serviceTimetables.get(serviceId));
            }

            combinedTimetables.append(daysFlag, stopTimetable);
            daysDone = (byte) (daysDone | daysFlag);
        }

        return combinedTimetables;
    }

    public Set getStopKeys() {
        return Collections.unmodifiableSet(stopKeys);
    }

    public String getStopName(String stopKey) {
        return (String) stopNames.get(stopKey);
    }
}
