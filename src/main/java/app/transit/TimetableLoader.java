/*
 * Loads one stop's departures from the database and renders them as tables grouped by service
 * days. loadStops reads every timetable row for the stop into a TimetableStore under a single key,
 * groups the rows by days with the preference store, and compresses each nonzero day group into
 * StopRunGrouper runs. addTables then uses buildTable to inflate one TableLayout per group, with a
 * day heading and one row per run.
 */
package app.transit;

import ca.zenvitix.mobile.android.R;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import data.PreferenceStore;
import app.timetable.ServiceCalendar;
import app.timetable.StopTimetable;
import app.timetable.Timetable;
import app.timetable.TimetableStore;

import java.util.ArrayList;
import java.util.List;

public class TimetableLoader {
    private SQLiteDatabase database;
    private PreferenceStore serviceCalendar;

    public TimetableLoader(PreferenceStore serviceCalendar, SQLiteDatabase database) {
        this.serviceCalendar = serviceCalendar;
        this.database = database;
    }

    /**
     * Inflated without attaching, so the caller adds the returned table.
     */
    public static TableLayout buildTable(StopGroup stopGroup, ViewGroup container) {
        Resources res = container.getContext().getResources();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        TableLayout table = (TableLayout) inflater.inflate(R.layout.departure_rows, container, false);

        //  Create day of the week heading
        View headingRow = inflater.inflate(R.layout.departure_heading, table, true);
        // Because attach is true, inflate returned the table itself, so the heading text is looked
        // up inside the table.
        TextView dayOfWeekHeading = (TextView) headingRow.findViewById(R.id.timetable_heading_text);
        dayOfWeekHeading.setText(ServiceCalendar.describeDays(res, stopGroup.daysKey));

        //  Create timetable rows
        for (StopRunGrouper.Run run : (List<StopRunGrouper.Run>) stopGroup.runs.getRuns()) {
            //  Create row view
            View row = inflater.inflate(R.layout.timetable_row, table, false);
            table.addView(row);

            //  Populate text fields
            TextView timesText = (TextView) row.findViewById(R.id.departure_times);
            TextView timeStep = (TextView) row.findViewById(R.id.departure_step);

            // A run with count 1 spans two departures, and only its last time is shown, with the
            // single-departure label.
            if (run.count == 1) {
                timesText.setText(run.last.toString());
                timeStep.setText(R.string.departure_single);
            } else {
                // For example, first 8:00, last 9:00 and step 15 fill the departure_times and
                // departure_step format strings.
                timesText.setText(res.getString(R.string.departure_times, run.first, run.last));
                timeStep.setText(res.getString(R.string.departure_step, run.step));
            }
        }

        return table;
    }

    private TimetableStore loadTable(int stopId) {
        TimetableStore timetable = new TimetableStore();

        Cursor rows = TimetableStore.queryStop(database, stopId);

        while (rows.moveToNext()) {
            TimetableStore.TimetableRow row = new TimetableStore.TimetableRow(rows);
            Timetable subTable = new Timetable(row.stopId, row.serviceId,
                                                row.headsignId, row.schedule);

            // Every row goes under the single key "X", which loadStops then passes to groupByDays.
            timetable.addTimetable("X", subTable);
        }

        rows.close();

        return timetable;
    }

    /**
     * Each element must be a StopGroup, as returned by loadStops; the tables are added in list
     * order.
     */
    public static void addTables(List stops, ViewGroup container) {
        for (Object s : stops) {
            StopGroup group = (StopGroup) s;
            container.addView(buildTable(group, container));
        }
    }

    public List loadStops(int stopId) {
        TimetableStore table = loadTable(stopId);
        List<StopGroup> stopGroups = new ArrayList<>();

        SparseArray<StopTimetable> tables = table.groupByDays(serviceCalendar, "X");

        for (int i = 0 ; i < tables.size() ; i++) {
            byte daysKey = (byte) tables.keyAt(i);

            // Groups with key 0 name no days and are not shown.
            if (daysKey != 0) {
                StopTimetable stopTable = tables.get(daysKey);
                StopRunGrouper stopRuns = new StopRunGrouper(stopTable.getSortedTrips());

                stopRuns.groupRuns();
                stopGroups.add(new StopGroup(daysKey, stopRuns));
            }
        }

        return stopGroups;
    }

    /**
     * daysKey is the days key from loadStops; describeDays turns it into the table's heading.
     */
    public final static class StopGroup {
        public final byte daysKey;
        public final StopRunGrouper runs;

        public StopGroup(byte daysKey, StopRunGrouper runs) {
            this.daysKey = daysKey;
            this.runs = runs;
        }
    }
}
