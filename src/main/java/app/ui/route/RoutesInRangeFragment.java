package app.ui.route;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import app.content.DataLoader;
import app.content.QueryLoader;
import app.transit.ui.RouteCursorAdapter;
import ca.zenvitix.mobile.android.R;
import ca.zenvitix.mobile.android.data.TransitContract;

public class RoutesInRangeFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks {

    private RouteCursorAdapter adapter;

    /**
     * START and END come from newInstance; either is null if missing.
     */
    private String[] getRouteRange() {
        Bundle arguments = v();
        String start = arguments.getString("START");
        String end = arguments.getString("END");
        return new String[]{start, end};
    }

    static public RoutesInRangeFragment newInstance(String start, String end) {
        RoutesInRangeFragment f = new RoutesInRangeFragment();
        Bundle args = new Bundle();
        args.putString("START", start);
        args.putString("END", end);
        f.F1(args);
        return f;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FragmentTransaction transaction = q().C().m();
        transaction.u(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.q(R.id.container,
                RouteDetailFragment.newInstance((int)id));
        transaction.g(null);
        transaction.i();
    }

    @Override
    public void onLoadFinished(DataLoader loader, Object data) {
        showCursor(loader, (Cursor)data);
    }

    public void showCursor(DataLoader loader, Cursor data) {
        adapter.j(data);
    }

    @Override
    public DataLoader onCreateLoader(int id, Bundle args) {
        // route_id is aliased to _id so the row id reaching onListItemClick is the route id.
        String[] projection = {"route_id AS _id", "route_short_name", "route_long_name"};
        // Text comparison with inclusive ends, e.g. "R00" to "R99" matches "R5".
        String constraint = "route_short_name BETWEEN ? AND ?";
        return new QueryLoader(q(),
                        TransitContract.RoutesTable.CONTENT_URI,
                        projection,
                        constraint, getRouteRange(), "sort");
    }

    @Override
    public void onLoaderReset(DataLoader loader) {
        adapter.j(null);
    }

    @Override
    public void r0(Bundle savedInstanceState) {
        super.r0(savedInstanceState);
        ListView view = X1();
        String start = v().getString("START");
        // START containing R gets the R header; containing N gets the 000 header.
        boolean hasN = start.contains("N");
        boolean hasR = start.contains("R");
        if (hasN || hasR) {
            // The adapter is detached while the explanatory header is added.
            View headerView;
            // The adapter is detached while the header is added and restored afterwards.
            ListAdapter currentAdapter = W1();
            setListAdapter(null);
            if (hasR) {
                headerView = LayoutInflater.from(q()).inflate(R.layout.routes_r00_header, view, false);
            } else {
                headerView = LayoutInflater.from(q()).inflate(R.layout.routes_000_header, view, false);
            }
            view.addHeaderView(headerView, null, false);
            setListAdapter(currentAdapter);
        }
        setListAdapter(adapter);
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);
        adapter = new RouteCursorAdapter(q(),null);
        // Random id in 0 to 8999, used with the loader manager obtained through q().
        int loaderId = (int)(Math.random() * 9000);
        LoaderManager loaderManager = q().D();
        loaderManager.c(loaderId, null, this);
    }
}
