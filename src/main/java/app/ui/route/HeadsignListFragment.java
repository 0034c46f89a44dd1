/*
 * Shows the stops of one route in one direction, with a spinner header for choosing among the
 * route's headsign and variant options. onCreate takes the route from the parent
 * RouteDetailFragment, onCreateView inflates both header views, and onActivityCreated queries the
 * options and attaches the matching header and the stop adapter. Picking an option loads its stops
 * into displayItems and the adapter and fills the summary text. Clicking a stop opens its details,
 * and the map action sends the selected headsign and variant.
 */
package app.ui.route;

import app.timetable.Route;
import app.timetable.Stop;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;

import ca.zenvitix.mobile.android.BusRouteMapActivity;
import ca.zenvitix.mobile.android.R;

import app.transit.StopSummaries;
import app.transit.AnalyticsHelper;
import app.transit.ui.IconAdapter;
import app.transit.ui.StopListAdapter;
import app.stops.StopFragment;
import app.nearby.DbListFragment;
import R.StopDao;
import R.RouteStopDao;
import app.services.PlayServicesAvailability;

import java.util.ArrayList;
import java.util.List;

public class HeadsignListFragment extends DbListFragment
        implements AdapterView.OnItemSelectedListener {

    private Spinner headsignSpinner;
    private TextView descriptionView;

    private View emptyHeaderView;

    private Route route;
    /**
     * Options shown by the spinner; the positions passed to onItemSelected index this list.
     */
    private List headsignOptions;
    private IconAdapter detailAdapter;
    /**
     * Stops of the selected option, in the same order as detailAdapter, so list positions map onto
     * them.
     */
    private List displayItems;
    /**
     * Set by onItemSelected and read by the map action; it stays 0 until an option is selected.
     */
    private int selectedHeadsignId;
    private int selectedVariant;
    private View spinnerHeader;

    private List queryHeadsigns(int routeId, int direction) {
        List<StopListAdapter.StopItem> headsigns = new ArrayList<StopListAdapter.StopItem>();
        String[] args = {
                String.valueOf(routeId),
                String.valueOf(direction)
        };
        // Binds the route id and then the direction; ordering by description and then variant
        // groups options with the same description together in the spinner.
        Cursor cursor = getDatabase().rawQuery(
                "SELECT route_id, headsigns.direction, " +
                "headsign, headsigns.headsign_id, LENGTH(stop_sequence) AS len, " +
                "variant, description " +
                "FROM headsigns " +
                "JOIN headsignstops ON headsigns.headsign_id=headsignstops.headsign_id " +
                "JOIN routes ON headsigns.route_short_name=routes.route_short_name " +
                "WHERE route_id=? AND headsigns.direction=? " +
                "ORDER BY description, variant, headsigns.headsign_id",
                args);

        while (cursor.moveToNext()) {
            // Columns by index: 3 is headsign_id, 0 is route_id and 2 is headsign.
            StopListAdapter.StopItem headsign = new StopListAdapter.StopItem(
                    cursor.getInt(3),  cursor.getInt(0), cursor.getString(2));
            // The description goes into label and the stop_sequence length into rank.
            headsign.direction = cursor.getInt(1);
            headsign.variant = cursor.getInt(5);
            headsign.label = cursor.getString(6);
            headsign.rank = cursor.getInt(4);
            headsigns.add(headsign);
        }
        cursor.close();
        return headsigns;
    }

    static public HeadsignListFragment newInstance(int direction) {
        HeadsignListFragment fragment = new HeadsignListFragment();
        Bundle args = new Bundle();
        // Read back by getDirection, which also feeds the headsign query and the map intent.
        args.putInt("DIRECTION", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Returns without adding a menu for one device manufacturer, or when the route has no
        // options.
        if (Build.MANUFACTURER.equals("RIM"))
             return;
        if (headsignOptions.size() == 0)
            return;
        inflater.inflate(R.menu.fragment_headsignlist, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Headers are inflated without a parent; onActivityCreated attaches them to the list.
        spinnerHeader = inflater.inflate(R.layout.fragment_header_spinner, null);
        headsignSpinner = (Spinner)spinnerHeader.findViewById(R.id.c_f_s);
        descriptionView = (TextView)spinnerHeader.findViewById(R.id.stops);
        emptyHeaderView = inflater.inflate(R.layout.headsign_placeholder, null);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if (item.getItemId() == R.id.action_map) {
            // Returns true on both paths, so this fragment handles the item even when the map
            // cannot open.
            if (PlayServicesAvailability
                    .getInstance().checkAvailability(getActivity()) != ConnectionResult.SUCCESS) {
                Toast.makeText(getActivity(), "Can't open map: Google Play Services not available or out of date.", Toast.LENGTH_LONG).show();
                return true;
            }
            Intent intent = new Intent(getActivity(), BusRouteMapActivity.class);
            intent.putExtra("ROUTE_ID", route.getId());
            intent.putExtra("HEADSIGN_ID", selectedHeadsignId);
            intent.putExtra("DIRECTION", getDirection());
            intent.putExtra("V", selectedVariant);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Subtract 1 in order to skip the list header
        Stop stop = (Stop)displayItems.get(position - 1);
        // Adding to the back stack lets Back return to this list.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.content_frame,
                StopFragment.forStopOnRoute(stop.getId(), route.getId()));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public int getDirection() {
        return getArguments().getInt("DIRECTION");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The spinner's adapter is built from headsignOptions, so pos indexes that list directly.
        StopListAdapter.StopItem item = (StopListAdapter.StopItem)headsignOptions.get(pos);
        selectedHeadsignId = item.getHeadsignId();
        selectedVariant = item.variant;
        StopDao stopDao = new StopDao(getDatabase());
        RouteStopDao routeStopDao = new RouteStopDao(getDatabase(), stopDao);
        // displayItems is replaced before the adapter is refilled from it, keeping both in the
        // same order for onListItemClick.
        displayItems = routeStopDao.getStopsForTripInfo(item, getDirection(), item.variant);
        detailAdapter.clear();
        for (Stop stop : (List<Stop>)displayItems)
            detailAdapter.add(stop);
        Spanned summary = StopSummaries.buildRouteSummary(getActivity(), displayItems);
        descriptionView.setText(summary, TextView.BufferType.SPANNABLE);

        AnalyticsHelper.forFragment(this)
                .logRouteView(route.getShortName());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing route leaves the list without headers or options.
        if (route == null)
            return;
        headsignOptions = queryHeadsigns(route.getId(), getDirection());
        ListView listView = getListView();
        int optionCount = headsignOptions.size();

        // The adapter is detached while a header is added, because older ListView versions reject
        // addHeaderView once an adapter is set; it is reattached at the end.
        setListAdapter(null);
        if (optionCount == 0) {
            // Removing first keeps a single copy of the header if onActivityCreated runs again.
            listView.removeHeaderView(emptyHeaderView);
            listView.addHeaderView(emptyHeaderView, null, false);
        } else {
            listView.removeHeaderView(spinnerHeader);
            listView.addHeaderView(spinnerHeader, null, false);
        }
        // The spinner gets its adapter even with no options, though in that case its header is not
        // attached to the list.
        headsignSpinner.setAdapter(new StopListAdapter(getActivity(), headsignOptions));
        headsignSpinner.setOnItemSelectedListener(this);
        // With only one option the spinner is disabled.
        if (optionCount == 1) {
            headsignSpinner.setClickable(false);
            headsignSpinner.setBackgroundResource(android.R.color.transparent);
        }
        setListAdapter(detailAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailAdapter = new IconAdapter(getActivity(),
                new ArrayList<Stop>());
        // The fragment must be hosted inside a RouteDetailFragment; the route read here is null
        // when the parent could not load it.
        RouteDetailFragment parent = (RouteDetailFragment)getParentFragment();
        route = parent.getRoute();
        setHasOptionsMenu(true);
    }
}
