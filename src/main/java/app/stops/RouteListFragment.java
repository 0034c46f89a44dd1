/*
 * Shows a stop's timetable one route and direction at a time, chosen from a spinner. onCreate
 * reads the stop, service ids, day mask and preferred route from the arguments and queries the
 * route list. onCreateView fills the spinner, selects the preferred route or else the busiest one,
 * and indexes the stop's headsigns by id. Each spinner selection restarts loader 0 with that
 * route, direction and the service ids. onLoadFinished hands the TimetableLoader2 result to
 * showStopArrivals, which swaps in the header view and builds a color legend when two or more
 * timetables are shown.
 */
package app.stops;

import ca.zenvitix.mobile.android.R;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import R.CalendarDao;
import R.TimetableTripDao;

import data.PreferenceStore;

import app.nearby.DbFragment;
import app.transit.ui.StopListAdapter;
import app.timetable.Headsign;
import app.timetable.ServiceCalendar;
import app.timetable.StopQueries;
import app.timetable.Timetable;
import app.transit.TimetableLoader2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class RouteListFragment extends DbFragment implements AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks {

    private int stopId;
    /**
     * Limits the route query and is passed unchanged to every loader.
     */
    private ArrayList serviceIds;
    /**
     * Handed to the loader with calendarDao through setServiceLookup.
     */
    private byte daysMask;
    /**
     * -1 means no preferred route was passed; any other value is looked up by
     * selectPreferredRoute.
     */
    private int selectedRouteId = -1;

    private PreferenceStore calendarDao;
    private List routes;

    private SparseArray headsignsById;
    private Spinner routeSpinner;
    private View rootView;

    /**
     * Builds one StopItem per route and direction that serves the stop under any of serviceIds.
     * The ORDER BY groups rows by route and direction and puts the row with the most times first
     * in each group, so the first row of a group is kept and the rest are skipped. For example,
     * rows (10,0,A,40), (10,0,B,12), (10,1,C,35) give two items: A with rank 40 and C with rank
     * 35.
     */
    private List loadRoutes(int stopId) {
        List routeItems = new ArrayList();

        StringBuilder sql = new StringBuilder();
        sql.append(
                "SELECT route_id AS _id,direction,headsign,headsign_id,num_times FROM timetable "
                        + "NATURAL JOIN headsigns NATURAL JOIN routes "
                        + "WHERE stop_id=? AND service_id IN (");

        // The ids are joined into the SQL text because a single ? placeholder can bind only one
        // value, not a list.
        sql.append(TextUtils.join(",", serviceIds));
        sql.append(") ORDER BY _id,direction,num_times DESC");

        String[] criteria = {String.valueOf(stopId)};
        Cursor result = getDatabase().rawQuery(sql.toString(), criteria);
        int lastRouteId = -1;
        int lastDirection = -1;

        while (result.moveToNext()) {
            int routeId = result.getInt(0);
            int direction = result.getInt(1);

            // Sorting puts every repeat of a route and direction right after its first row, so
            // comparing with the previous row is enough to skip it.
            if (routeId == lastRouteId && direction == lastDirection) {
                continue;
            }

            StopListAdapter.StopItem item = new StopListAdapter.StopItem(result.getInt(3), routeId, result.getString(2));
            // rank carries the time count, which selectBusiestRoute reads.
            item.direction = direction;
            item.rank = result.getInt(4);

            routeItems.add(item);

            lastRouteId = routeId;
            lastDirection = direction;
        }

        result.close();
        return routeItems;
    }

    public static RouteListFragment newInstance(int stopId, ArrayList serviceIds, byte daysMask, int selectedRouteId) {
        RouteListFragment fragment = new RouteListFragment();

        Bundle args = new Bundle();
        args.putInt("STOP_ID", stopId);
        args.putIntegerArrayList("SERVICE_ID", serviceIds);
        args.putByte("D", daysMask);
        args.putInt("P", selectedRouteId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();

        stopId = args.getInt("STOP_ID");
        serviceIds = args.getIntegerArrayList("SERVICE_ID");
        daysMask = args.getByte("D");
        selectedRouteId = args.getInt("P");

        calendarDao = new CalendarDao(getDatabase());
        // Routes are loaded before any view exists so that onCreateView can branch on how many
        // there are.
        routes = loadRoutes(stopId);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_route_list, container, false);

        // With no routes only a placeholder is shown, and routeSpinner and headsignsById stay null.
        if (routes.size() == 0) {
            ViewGroup placeholder = rootView.findViewById(R.id.content);
            placeholder.removeAllViews();
            placeholder.addView(inflater.inflate(R.layout.fragment_route_list_empty, container, false));
            return rootView;
        }

        routeSpinner = rootView.findViewById(R.id.route_spinner);

        routeSpinner.setAdapter(new StopListAdapter(getActivity(), routes));

        boolean selected = false;
        int numberOfRoutes = routes.size();

        if (numberOfRoutes < 2) {

            // Disable if we only have one route
            routeSpinner.setClickable(false);
            routeSpinner.setBackgroundResource(android.R.color.transparent);

        } else if (selectedRouteId != -1) {
            selected = selectPreferredRoute();
        }

        // The busiest route is the fallback when no preference was passed or the preferred route
        // is not in the list; a single route needs no choice.
        if (numberOfRoutes > 1 && ((selectedRouteId == -1) || (selectedRouteId != -1 && !selected))) {
            selectBusiestRoute();
        }

        // Get the headsigns for this stop to use as labels for the timetable
        List headsigns = StopQueries.queryHeadsigns(getDatabase(), stopId);

        headsignsById = new SparseArray(headsigns.size());

        // Keyed by headsign id so that showStopArrivals can look up each timetable's destination
        // and route number.
        for (Headsign headsign : (List<Headsign>) headsigns) {
            headsignsById.append(headsign.getHeadsignId(), headsign);
        }

        routeSpinner.setOnItemSelectedListener(this);
        return rootView;
    }

    /**
     * Called with each finished load; every call clears and rebuilds both the timetable container
     * and the legend, so results never pile up.
     */
    public void showStopArrivals(Loader loader, TimetableLoader2.TimetableResult result) {
        ViewGroup container = rootView.findViewById(R.id.timetable_container);
        container.removeAllViews();

        // The header view may still sit in a parent from an earlier display; addView throws for a
        // view that already has a parent, so it is detached first.
        ViewGroup oldHead = (ViewGroup) result.headerView.getParent();

        if (oldHead != null) {
            oldHead.removeAllViews();
        }

        container.addView(result.headerView);

        LinearLayout list = rootView.findViewById(R.id.legend_list);
        list.removeAllViews();

        Map<Timetable, TimetableLoader2.RowStyle> rowStyles = result.rowStyles;

        // With fewer than two timetables there is nothing to tell apart, so the legend is hidden.
        if (rowStyles.size() < 2) {
            list.setVisibility(View.GONE);
            return;
        }

        // Count the timetables for each headsign
        SparseIntArray headsignCount = new SparseIntArray(rowStyles.size());

        for (Map.Entry<Timetable, TimetableLoader2.RowStyle> entry : rowStyles.entrySet()) {
            int headsignId = entry.getKey().getHeadsignId();
            // A headsign counted more than once marks timetables that differ only by service. For
            // example, two timetables with headsign 7 each get count 2, so both legend rows add
            // their service days in parentheses.
            headsignCount.put(headsignId, headsignCount.get(headsignId, 0) + 1);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (Map.Entry<Timetable, TimetableLoader2.RowStyle> entry : rowStyles.entrySet()) {
            Timetable timetable = entry.getKey();
            TimetableLoader2.RowStyle style = entry.getValue();
            Headsign headsign = (Headsign) headsignsById.get(timetable.getHeadsignId());

            // Timetables whose row style has color 0 get no legend row.
            if (style.color == 0) {
                continue;
            }

            String destination = headsign.getDestination();

            if (headsignCount.get(timetable.getHeadsignId()) > 1) {
                ServiceCalendar calendar = calendarDao.getService(timetable.getServiceId());
                destination += " (" + ServiceCalendar.describeDays(getResources(), calendar.getDays()) + ")";
            }

            View view = inflater.inflate(R.layout.item_headsign_legend, list, false);

            view.findViewById(R.id.legend_color).setBackgroundColor(style.color);
            ((TextView) view.findViewById(R.id.route_number)).setText(headsign.getRouteNumber());
            ((TextView) view.findViewById(R.id.legend_destination)).setText(destination);

            list.addView(view);
        }

        list.setVisibility(View.VISIBLE);
    }

    /**
     * Selects the item with the largest rank, which is the time count from loadRoutes. Because the
     * test is a strict greater-than, a tie keeps the earlier item. If every rank is 0, position 0
     * is selected.
     */
    public void selectBusiestRoute() {
        int index = 0;
        int maxTrips = 0;
        int selectedPos = 0;

        for (StopListAdapter.StopItem stop : (List<StopListAdapter.StopItem>) routes) {
            if (stop.rank > maxTrips) {
                maxTrips = stop.rank;
                selectedPos = index;
            }

            index++;
        }

        routeSpinner.setSelection(selectedPos);
    }

    /**
     * Selects the first item whose route id equals selectedRouteId. It returns false when no item
     * matches, and the caller then falls back to selectBusiestRoute.
     */
    public boolean selectPreferredRoute() {
        int index = 0;

        for (StopListAdapter.StopItem stop : (List<StopListAdapter.StopItem>) routes) {
            if (stop.getRouteId() == selectedRouteId) {
                routeSpinner.setSelection(index);
                return true;
            }

            index++;
        }

        return false;
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // The bundle is the one built in onItemSelected, so these keys have to match the ones
        // written there.
        int routeId = bundle.getInt("routeId");
        int direction = bundle.getInt("direction");
        HashSet serviceIds = new HashSet<>(bundle.getIntegerArrayList("serviceIds"));

        TimetableTripDao tripDao = new TimetableTripDao(getDatabase());
        TimetableLoader2 loader = new TimetableLoader2(getActivity(), tripDao, stopId, routeId, direction, serviceIds);

        loader.setServiceLookup(calendarDao, this.daysMask);

        // Hours before 4 count toward the previous day
        Calendar today = Calendar.getInstance();
        int hour = today.get(Calendar.HOUR_OF_DAY);

        // For example, at 02:30 the date moves back one day and the previous date's service ids
        // count as today; from 04:00 the current date is used.
        if (hour < 4) {
            today.add(Calendar.DATE, -1);
        }

        loader.setTodayServiceIds(calendarDao.getServiceIdsForDate(today, true));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        showStopArrivals(loader, (TimetableLoader2.TimetableResult) result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * restartLoader drops any earlier load for id 0, so only the latest selected route's result
     * reaches onLoadFinished.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        StopListAdapter.StopItem selectedItem = (StopListAdapter.StopItem) routes.get(position);

        Bundle args = new Bundle();
        args.putInt("routeId", selectedItem.getRouteId());
        args.putInt("direction", selectedItem.direction);
        args.putIntegerArrayList("serviceIds", serviceIds);
        getLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
