/*
 * Lists the routes whose short name falls between the START and END arguments. onCreate creates an
 * empty cursor adapter and starts loader 0, onCreateLoader queries the routes content URI,
 * onLoadFinished swaps the result into the adapter and onLoaderReset drops it. Clicking a route
 * opens its RouteDetailFragment, and the R and N ranges get a header row above the list.
 */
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

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import app.transit.ui.RouteCursorAdapter;
import ca.zenvitix.mobile.android.R;
import ca.zenvitix.mobile.android.data.TransitContract;

public class RoutesInRangeFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks {

    private RouteCursorAdapter adapter;

    private String[] getRouteRange() {
        Bundle arguments = getArguments();
        String start = arguments.getString("START");
        String end = arguments.getString("END");
        // Order matters, because the pair fills the two placeholders of the BETWEEN constraint.
        return new String[]{start, end};
    }

    static public RoutesInRangeFragment newInstance(String start, String end) {
        RoutesInRangeFragment f = new RoutesInRangeFragment();
        Bundle args = new Bundle();
        args.putString("START", start);
        args.putString("END", end);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.content_frame,
                RouteDetailFragment.newInstance((int)id));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor)data);
    }

    public void showCursor(Loader loader, Cursor data) {
        // swapCursor leaves the old cursor open; the loader owns it and closes it.
        adapter.swapCursor(data);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // BETWEEN is inclusive and compares text; e.g. START 100 and END 199 include 100, 150 and
        // 199.
        String[] projection = {"route_id AS _id", "route_short_name", "route_long_name"};
        String constraint = "route_short_name BETWEEN ? AND ?";
        return new CursorLoader(getActivity(),
                        TransitContract.RoutesTable.CONTENT_URI,
                        projection,
                        constraint, getRouteRange(), "sort");
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Releases the cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView view = getListView();
        String start = getArguments().getString("START");
        boolean hasN = start.contains("N");
        boolean hasR = start.contains("R");
        if (hasN || hasR) {
            View headerView;
            ListAdapter currentAdapter = getListAdapter();
            // The adapter is detached around addHeaderView, which older ListView versions reject
            // once an adapter is set.
            setListAdapter(null);
            // R ranges get their own header layout, while the N range uses the 000 header layout.
            if (hasR) {
                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.routes_r00_header, view, false);
            } else {
                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.routes_000_header, view, false);
            }
            view.addHeaderView(headerView, null, false);
            setListAdapter(currentAdapter);
        }
        setListAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RouteCursorAdapter(getActivity(),null);
        // Each page loads its own list on its own loader manager.
        int loaderId = 0;
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // On recreation, initLoader reattaches to the loader that already exists under this id and
        // delivers its last cursor again instead of querying anew.
        loaderManager.initLoader(loaderId, null, this);
    }
}
