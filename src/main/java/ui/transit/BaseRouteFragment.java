/*
 * Shows a route's stops in a list and opens a departures fragment for the tapped stop. onCreate
 * starts the subclass's RouteDataLoader and logs the view; onActivityCreated attaches an optional
 * header and an adapter over the shared stops list. The loader's onPostExecute refills that list
 * and calls notifyDataSetChanged. onPause cancels the loader and onResume starts a new one if it
 * was cancelled before any stops arrived. Subclasses name the route code, the departures fragment
 * class and the loader.
 */
package ui.transit;

import ca.zenvitix.mobile.android.R;
import app.nearby.DbListFragment;
import app.timetable.Route;
import app.transit.AnalyticsHelper;
import app.transit.ui.RouteIconAdapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stops of a route; selecting one opens its departures screen.
 */
public abstract class BaseRouteFragment extends DbListFragment {

    /**
     * Latest task, kept for cancelling; a cancelled AsyncTask never reaches showStops.
     */
    private RouteDataLoader loader;
    protected Integer routeId;
    /**
     * Shared with RouteIconAdapter, so it is only refilled in place, never replaced.
     */
    private List stops = new ArrayList();

    /* Lifecycle */

    @Override
    public void onPause() {
        if (loader != null) {
            loader.cancel(true);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it delivered starts again.
        if (loader.isCancelled() && stops.isEmpty()) {
            loader = createLoader();
            loader.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts before the list view exists; showStops checks for a null adapter in case the load
        // finishes first.
        loader = createLoader();
        loader.execute();

        AnalyticsHelper.forFragment(this)
                .logRouteView(getRouteCode());
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // The adapter is cleared so the header is added while the list has no adapter, as older
        // ListView versions require.
        setListAdapter(null);

        // setup header view
        View headerView = createHeaderView(savedState);
        if (headerView != null) {
            getListView().addHeaderView(headerView);
        }

        // stops is shared with the adapter and filled later by the loader.
        setListAdapter(new RouteIconAdapter(getActivity(), stops, getRouteCode()));
    }

    public View createHeaderView(Bundle savedState) {
        return null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row id is taken as the stop id; "S" and "R" are the keys
        // BaseDeparturesFragment.onCreate reads, and a non-zero "R" makes it load the route by id.
        int stopId = (int) id;
        Bundle args = new Bundle();
        args.putInt("S", stopId);
        args.putInt("R", getRouteId());

        // getFragmentClass must name a BaseDeparturesFragment subclass with a public no-argument
        // constructor, or instantiation or the cast fails.
        BaseDeparturesFragment frag = (BaseDeparturesFragment) Fragment.instantiate(getActivity(),
                getFragmentClass().getName());
        frag.setArguments(args);

        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.replace(R.id.content_frame, frag);
        // Back returns to this list.
        trans.addToBackStack(null);

        trans.commit();
    }

    public int getRouteId() {
        // Cached after the first lookup by route code, so the query runs once per instance.
        if (routeId != null) {
            return routeId;
        }

        routeId = Route.findByShortName(getActivity(), getRouteCode())
                .getId();
        return routeId;
    }

    public abstract String getRouteCode();
    public abstract Class getFragmentClass();


    /* Child classes */
    public abstract RouteDataLoader createLoader();

    public abstract class RouteDataLoader extends AsyncTask<Void, Void, List> {
        protected void showStops(List result) {
            super.onPostExecute(result);

            stops.clear();
            stops.addAll(result);

            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(List result) {
            showStops(result);
        }
    }
}
