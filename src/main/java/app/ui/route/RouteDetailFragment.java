/*
 * Shows a route as tabs: one StopsFragment tab followed by one HeadsignListFragment tab for each
 * of directions 0 and 1. onCreate loads the route from the ROUTE_ID argument, and the child
 * fragments read it through getRoute. When the route is not found, no tabs are added and onResume
 * backs out with an error message.
 */
package app.ui.route;

import app.timetable.Route;

import android.os.Bundle;
import android.widget.Toast;

import ca.zenvitix.mobile.android.R;

import app.transit.TextFormatter;
import app.transit.AnalyticsHelper;

import app.tabs.TabbedFragment;

public class RouteDetailFragment extends TabbedFragment {
    private int routeId;
    private Route route;

    /**
     * The direction index is used for both the page title and the page's argument.
     */
    private void addDirectionPage(String directions, int direction) {
        addTab(Route.directionStringResAt(directions, direction),
                HeadsignListFragment.newInstance(direction));
    }

    static public RouteDetailFragment newInstance(int routeId) {
        RouteDetailFragment fragment = new RouteDetailFragment();
        Bundle args = new Bundle();
        args.putInt("ROUTE_ID", routeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (route == null) {
            // Posting defers the back navigation until onResume has finished.
            getView().post(getActivity()::onBackPressed);
            Toast.makeText(getContext(), R.string.error_messageIncorrectLinkData, Toast.LENGTH_LONG).show();
            return;
        }
        AnalyticsHelper.forFragment(this).logItem(String.valueOf(routeId),
                route == null ? "" : route.getShortName(), "routes");
        getActivity().setTitle(
                        TextFormatter.stripLeadingZeros(route.getShortName()) +
                        " " +
                        TextFormatter.expandAbbreviations(route.getLongName())
                );
    }

    protected boolean showsUpButton() { return true; }

    public Route getRoute() { return this.route; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        routeId = getArguments().getInt("ROUTE_ID");
        // The route is loaded before super.onCreate, since restored child fragments can be created
        // inside that call and read the route through getRoute.
        route = Route.findById(getActivity(), routeId);
        super.onCreate(savedInstanceState);
        if (route == null)
            // Requested route does not exist?
            return;
        addTab(R.string.action_messageDeviations,
                new StopsFragment());
        String directions = route.getDirections();
        addDirectionPage(directions, 0);
        addDirectionPage(directions, 1);
    }
}
