/*
 * Maps app URIs to screens by their path segments. getTitleResource picks a page id from the first
 * segment, and fragmentForUri builds the fragment for a two-segment type/id path. isRootPath
 * treats paths with zero or one segment as top-level pages. For stop URIs, fragmentForUri searches
 * the given database with StopSearch to choose between a stop page and a station view.
 */
package app.transit;

import ca.zenvitix.mobile.android.R;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.timetable.Route;
import app.stops.StopFragment;
import app.ui.route.RouteDetailFragment;
import ca.zenvitix.mobile.android.data.StopSearch;
import ui.transit.LineSelectFragment;
import ui.transit.StationDeparturesFragment;
import ui.transit.StationFragment;
import app.seabus.SeabusFragment;

import java.util.List;

public abstract class UriRouter {
    public static int getTitleResource(Uri uri) {
        List<String> segments = uri.getPathSegments();

        // An empty path, "favourites" and any unknown first segment all map to page_wheretogo.
        if (segments.size() == 0) {
            return R.id.page_wheretogo;
        }

        String routeType = segments.get(0);
        switch (routeType) {
            case "nearby":
                return R.id.page_nearby;
            case "route":
                return R.id.page_line_detail;
            case "skytrain":
                return R.id.page_skytrain;
            case "wcx":
                return R.id.page_wcx_stations;
            case "seabus":
                return R.id.page_seabus;
            case "favourites":
            default:
                return R.id.page_wheretogo;
        }
    }

    public static Fragment fragmentForUri(Uri uri, SQLiteDatabase db) {
        List pathSegments = uri.getPathSegments();

        // Exactly two segments are required: "/route/42" opens RouteDetailFragment for 42, while
        // "/stop" or "/stop/1/x" returns null.
        if (pathSegments.size() != 2) {
            return null;
        }

        String id = (String) pathSegments.get(1);
        String routeType = (String) pathSegments.get(0);

        switch (routeType) {
            case "skytrain":
                return LineSelectFragment.newInstance(id);
            case "seabus":
                // Integer.valueOf throws NumberFormatException if the id is not numeric.
                return SeabusFragment.newInstance(Integer.valueOf(id));
            case "stop":
                int stopId = Integer.valueOf(id);
                // Stop ids 8035 and 8037 open SeabusFragment without a database lookup.
                if (stopId == 8035 || stopId == 8037) {
                    return SeabusFragment.newInstance(stopId);
                }

                StopSearch stopSearch = new StopSearch(db);
                Route route = stopSearch.findBestRoute(stopId);
                // A stop that has route stops, or has no best route, opens the plain stop page.
                // Only otherwise does the best route's short name decide.
                if (stopSearch.getRouteStops(stopId).size() > 0 || route == null) {
                    return StopFragment.forStop(stopId);
                }

                // Short names 980, 991 and 992 open StationDeparturesFragment, 997 opens
                // StationFragment, and any other name returns null.
                switch (route.getShortName()) {
                    case "980":
                    case "991":
                    case "992":
                        return StationDeparturesFragment.newInstance(stopId);
                    case "997":
                        return StationFragment.newInstance(stopId);
                    default:
                        return null;
                }
            case "route":
                return RouteDetailFragment.newInstance(Integer.valueOf(id));
            default:
                return null;
        }
    }

    /**
     * "/stop" is a root path; "/stop/5" is not.
     */
    public static boolean isRootPath(Uri uri) {
        List segments = uri.getPathSegments();

        if (segments.size() <= 1) {
            return true;
        } else {
            return false;
        }
    }
}
