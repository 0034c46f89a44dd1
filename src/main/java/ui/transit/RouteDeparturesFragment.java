/*
 * Lists one line's stops for the route code stored under the "T" argument and opens
 * StationDeparturesFragment for a tapped stop.
 */
package ui.transit;

import R.RouteStopDao;
import R.StopDao;

import android.os.Bundle;

import java.util.List;

/**
 * Lists the stops of a line.
 */
public class RouteDeparturesFragment extends BaseRouteFragment {

    /* Factory */
    public static RouteDeparturesFragment newInstance(String routeCode) {
        RouteDeparturesFragment frag = new RouteDeparturesFragment();

        Bundle args = new Bundle();
        args.putString("T", routeCode);
        frag.setArguments(args);

        return frag;
    }

    /* UI */
    @Override
    public String getRouteCode() {
        // The code comes only from the arguments, so the fragment must be created through
        // newInstance.
        return getArguments().getString("T");
    }

    @Override
    public Class getFragmentClass() {
        return StationDeparturesFragment.class;
    }

    /* Child classes */
    private class RouteLoader extends RouteDataLoader {
        protected List loadStops(Void... args) {
            // Route "980" loads its stops with sort order 1 and every other route with 0;
            // getRouteId turns the code into the id the DAO queries.
            int sortOrder = getRouteCode().equals("980") ? 1 : 0;
            StopDao stopDao = new StopDao(getDatabase());
            RouteStopDao dao = new RouteStopDao(getDatabase(), stopDao);
            return dao.getStopsByRoute(getRouteId(), sortOrder);
        }

        @Override
        protected List doInBackground(Void... args) {
            // Runs on a background thread; the base class's onPostExecute shows the result.
            return loadStops(args);
        }
    }


    @Override
    public RouteDataLoader createLoader() {
        return new RouteLoader();
    }
}
