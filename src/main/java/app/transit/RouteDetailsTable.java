/*
 * Renders a route's timetable as a summary table. For each destination stop there is a header,
 * then one row per service-day group with the first departure, any through times and the last
 * departure. show walks the store's stop keys, calls addRoute for each, puts padding rows between
 * them, and then adds the finished table to the container. Day groups come from
 * TimetableStore.groupByDays with the preference store. Set showTitles and showIntermediateStops
 * before calling show, since they are read while rows are built.
 */
package app.transit;

import ca.zenvitix.mobile.android.R;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import data.PreferenceStore;
import app.timetable.DepartureTime;
import app.timetable.Headsign;
import app.timetable.ServiceCalendar;
import app.timetable.StopTimetable;
import app.timetable.TimetableStore;

import java.util.List;
import java.util.Set;

public class RouteDetailsTable {
    /**
     * Passed to groupByDays, where it decides how trips fall into day groups.
     */
    private PreferenceStore serviceCalendar;
    private ViewGroup container;
    private LayoutInflater inflater;
    private boolean showTitles = true;
    private boolean showIntermediateStops = false;

    public RouteDetailsTable(PreferenceStore serviceCalendar, ViewGroup container) {
        this.serviceCalendar = serviceCalendar;
        this.container = container;
        this.inflater = LayoutInflater.from(container.getContext());
    }

    /**
     * Builds one summary row; days is empty for the second row of a split service, so the label
     * appears only once.
     */
    private TableRow createRow(String days, DepartureTime firstStop,
                               String throughStops, DepartureTime lastStop) {
        TableRow row = (TableRow) inflater.inflate(R.layout.route_details_table_body_row, null);

        setRowText(row, R.id.route_details_days_of_week, days);
        setRowText(row, R.id.route_details_first_stop, firstStop.toString());
        setRowText(row, R.id.route_details_last_stop, lastStop.toString());
        setRowText(row, R.id.route_details_through_stops, throughStops);

        return row;
    }

    private void addHeader(String destination, TableLayout table, TimetableStore store) {
        //  Container for the header title and destination
        LinearLayout headerContainer = (LinearLayout) inflater.inflate(R.layout.route_details_table_header, null);
        table.addView(headerContainer);

        // The ids are -1, and only the route number and destination of this Headsign, built from
        // the stop name, are read below.
        Headsign headsign = new Headsign(-1, -1, store.getStopName(destination));
        TextView tableTitle = (TextView) headerContainer.findViewById(R.id.route_number);

        if (showTitles) {
            tableTitle.setText(headsign.getRouteNumber());
        } else  {
            tableTitle.setVisibility(View.GONE);
        }

        TextView tableDestination = (TextView) headerContainer.findViewById(R.id.route_details_table_destination);
        tableDestination.setText(headsign.getDestination());

        // Inflated with attach false so that table.addView adds it after the header, in order.
        TableRow subheader = (TableRow) inflater.inflate(R.layout.route_details_table_subheader, table, false);
        table.addView(subheader);
    }

    private void setRowText(View row, int id, String text) {
        TextView view = (TextView) row.findViewById(id);
        view.setText(text);
    }

    public void addRoute(String destination, TableLayout table, TimetableStore store) {
        Context context = container.getContext();
        Resources res = context.getResources();

        addHeader(destination, table, store);

        // Each key is a day key; key 0 is skipped below.
        SparseArray<StopTimetable> tables = store.groupByDays(serviceCalendar, destination);

        for (int i = 0 ; i < tables.size() ; i++) {
            byte daysKey = (byte) tables.keyAt(i);

            // A zero key names no days, so its trips get no row.
            if (daysKey != 0) {
                StopTimetable stopTable = tables.get(daysKey);
                List<DepartureTime> trips = stopTable.getSortedTrips();

                String days = ServiceCalendar.describeDays(res, daysKey);
                DepartureTime firstStop = stopTable.firstDeparture();
                DepartureTime lastStop = stopTable.lastDeparture();

                // SparseArray keeps its keys sorted, so key 16 can only come right after 15. When
                // it does and both groups share the same first and last trip ids, a single row is
                // labelled with key 31 (15 plus 16).
                if (daysKey == 15 && i + 1 < tables.size()) {
                    //  Attempt to coalesce days

                    byte nextDaysKey = (byte) tables.keyAt(i + 1);
                    StopTimetable nextStopTable = tables.get(nextDaysKey);
                    DepartureTime nextFirst = nextStopTable.firstDeparture();
                    DepartureTime nextLast = nextStopTable.lastDeparture();

                    if (nextDaysKey == 16
                             && nextFirst.getTripId() == firstStop.getTripId()
                             && nextLast.getTripId() == lastStop.getTripId()) {
                        days = ServiceCalendar.describeDays(res, (byte) 31);
                        i++;  //  Skip the merged table
                    }
                }

                List<Integer> breakIndices = stopTable.getServiceBreaks();
                String throughStopTimes = "";

                // A single service break past index 1 splits the service into two rows. For
                // example, a break at 4 gives one row from the first departure to trip 4, and a
                // second from trip 5 to the last departure, with empty through columns.
                if (breakIndices.size() == 1 && breakIndices.get(0) > 1) {
                    //  Include both times
                    DepartureTime throughFirstStop = trips.get(breakIndices.get(0).intValue());
                    DepartureTime throughLastStop = trips.get(breakIndices.get(0).intValue() + 1);

                    table.addView(createRow(days, firstStop, "", throughFirstStop));
                    table.addView(createRow("", throughLastStop, "", lastStop));
                } else {
                    // Without a split, the middle column depends on the trip count: one or two
                    // trips show a fixed note, three show the middle time, and more join all
                    // middle times with two spaces only when showIntermediateStops is set,
                    // otherwise it stays blank.
                    switch (trips.size()) {
                        case 1:
                            throughStopTimes = res.getString(R.string.departure_only);
                            break;
                        case 2:
                            throughStopTimes = res.getString(R.string.arrive_only);
                            break;
                        case 3:
                            throughStopTimes = trips.get(1).toString();
                            break;
                        default:
                            if (showIntermediateStops) {
                                throughStopTimes = TextUtils.join("  ", trips.subList(1, trips.size() - 1));
                            }
                    }

                    table.addView(createRow(days, firstStop, throughStopTimes, lastStop));
                }
            }
        }
    }

    public void show(TimetableStore table) {
        TableLayout tableLayout = (TableLayout) inflater.inflate(R.layout.timetable_table,
                container, false);
        Set<String> stops = table.getStopKeys();
        // Counts stops so that padding goes only between sub-tables; three stop keys get padding
        // after the first and second only.
        int i = 0;

        for (String stop : stops) {
            addRoute(stop, tableLayout, table);

            if (i < stops.size() - 1) {
                //  Add header between sub-tables
                View headerRow = inflater.inflate(R.layout.timetable_header_padding, container, false);
                tableLayout.addView(headerRow);
            }

            i += 1;
        }

        container.addView(tableLayout);
    }

    public void setShowIntermediateStops(boolean showIntermediateStops) {
        this.showIntermediateStops = showIntermediateStops;
    }

    public void setShowTitles(boolean showTitles) {
        this.showTitles = showTitles;
    }
}
