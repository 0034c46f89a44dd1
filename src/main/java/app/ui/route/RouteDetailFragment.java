package app.ui.route;

import app.timetable.Route;

import android.os.Bundle;
import android.widget.Toast;

import ca.zenvitix.mobile.android.R;

import app.transit.TextFormatter;
import app.transit.AnalyticsHelper;

import app.ui.pager.PagedListFragment;

public class RouteDetailFragment extends PagedListFragment {
    private int routeId;
    private Route route;

    /**
     * n is the direction index, used for both the page title and the page's argument.
     */
    private void addDirectionPage(String directions, int n) {
        addPage(Route.directionStringResAt(directions, n),
                HeadsignListFragment.newInstance(n));
    }

    static public RouteDetailFragment newInstance(int routeId) {
        RouteDetailFragment fragment = new RouteDetailFragment();
        Bundle args = new Bundle();
        args.putInt("ROUTE_ID", routeId);
        fragment.F1(args);
        return fragment;
    }

    @Override
    public void S0() {
        super.S0();

        // An unknown route closes this screen and shows an error.
        if (route == null) {
            q().onBackPressed();
            Toast.makeText(x(), R.string.error_messageIncorrectLinkData, Toast.LENGTH_LONG).show();
            return;
        }
        AnalyticsHelper.forFragment(this).logItem(String.valueOf(routeId),
                route == null ? "" : route.getShortName(), "routes");
        q().setTitle(
                        TextFormatter.stripLeadingZeros(route.getShortName()) +
                        " " +
                        TextFormatter.expandAbbreviations(route.getLongName())
                );
    }

    @Override
    protected boolean showsUpButton() { return true; }

    public Route getRoute() { return this.route; }

    @Override
    public void x0(Bundle savedInstanceState) {
        // Route is resolved before pages are added; they read it through getRoute.
        routeId = v().getInt("ROUTE_ID");
        route = Route.findById(q(), routeId);
        super.x0(savedInstanceState);
        if (route == null)
            // Requested route does not exist?
            return;
        // Page order is deviations, then direction 0, then direction 1.
        addPage(R.string.action_messageDeviations,
                new StopsFragment());
        String directions = route.getDirections();
        addDirectionPage(directions, 0);
        addDirectionPage(directions, 1);
    }
}
