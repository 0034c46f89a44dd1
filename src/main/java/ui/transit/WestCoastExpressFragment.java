/*
 * Lists the stops of route "997" and opens StationFragment for a tapped stop. Its loader resolves
 * the headsign id for the train to Mission and loads that headsign's stops rather than the whole
 * route's.
 */
package ui.transit;

import ca.zenvitix.mobile.android.R;
import R.RouteStopDao;
import R.StopDao;

import app.timetable.Headsign;

import java.util.List;

public class WestCoastExpressFragment extends BaseRouteFragment {
    @Override
    public void onResume() {
        // Set on every resume, so the title comes back after returning to this screen.
        super.onResume();

        getActivity().setTitle(R.string.title_wcx);
    }

    @Override
    public String getRouteCode() {
        return "997";
    }

    @Override
    public Class getFragmentClass() {
        return StationFragment.class;
    }

    /* Child classes */
    private class WcxLoader extends RouteDataLoader {
        protected List loadStops(Void... args) {
            // Runs on a background thread through doInBackground; the headsign id found here
            // selects the stops handed to the base class's showStops.
            int headsignId = Headsign.queryHeadsignId(getActivity(),
                    getRouteCode(), "West Coast Express Train To Mission", 0);
            StopDao stopDao = new StopDao(getDatabase());
            RouteStopDao dao = new RouteStopDao(getDatabase(), stopDao);
            return dao.getStopsByHeadsign(headsignId, 0, 0);
        }

        @Override
        protected List doInBackground(Void... args) {
            return loadStops(args);
        }
    }

    @Override
    public RouteDataLoader createLoader() {
        return new WcxLoader();
    }
}
