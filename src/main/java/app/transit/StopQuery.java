/*
 * Finds stops, and the routes that serve them, near a location using raw SQL against the timetable
 * tables. Both queries keep stops inside a square box around the location, with bounds from
 * boundsArgs as micro-degree integers, and rank them by a distance d. findNearbyRoutes folds
 * consecutive rows of one route into RouteGroup objects. findStops maps rows to Stop objects
 * through StopDao and can restrict them to given stop ids.
 */
package app.transit;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import R.StopDao;
import app.timetable.Stop;

public class StopQuery {
    /**
     * findStops clears and refills this same list and returns it, so a list returned earlier
     * changes on the next call.
     */
    private List results = new LinkedList();
    private SQLiteDatabase database;

    public StopQuery(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The sum is scaled by a million and truncated toward zero; for example, center 1.5 and
     * distance 0.25 give "1750000".
     */
    private static String toMicroDegrees(double center, double distance) {
        return String.valueOf((int) ((center + distance) * 1e6));
    }

    /**
     * The order matches the SQL placeholders: the two exact coordinates feed the distance d, then
     * the minimum and maximum latitude and the minimum and maximum longitude feed the BETWEEN
     * clauses. The radius is in degrees and is applied equally on both axes.
     */
    private String[] boundsArgs(Location location, double radius) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        String exactLatitude = toMicroDegrees(latitude, 0);
        String exactLongitude = toMicroDegrees(longitude, 0);
        String minLatitude = toMicroDegrees(latitude, -radius);
        String maxLatitude = toMicroDegrees(latitude, radius);
        String minLongitude = toMicroDegrees(longitude, -radius);
        String maxLongitude = toMicroDegrees(longitude, radius);

        return new String[] {
                exactLatitude, exactLongitude, minLatitude, maxLatitude, minLongitude,
                maxLongitude
        };
    }

    public List findNearbyRoutes(Location location) {
        StringBuilder query = new StringBuilder(256);

        query.append("SELECT DISTINCT timetable.stop_id, route_id, headsigns.route_short_name, ");
        // d adds the absolute latitude and longitude differences; it is a ranking value, not a
        // distance in metres.
        query.append("abs(stop_lat-?) + abs(stop_lon-?) AS d ");
        query.append("FROM stops, timetable, headsigns, routes WHERE stop_lat BETWEEN ? AND ? AND ");
        query.append("stop_lon BETWEEN ? AND ? AND stops.stop_id IN (SELECT DISTINCT stop_id ");
        query.append("FROM timetable) AND (stop_code IS NOT NULL OR (stop_code IS NULL ");
        query.append("AND (stops.stop_id%2=1 OR stops.stop_id=10374)))");
        query.append("AND timetable.stop_id=stops.stop_id AND headsigns.headsign_id=");
        query.append("timetable.headsign_id AND routes.route_short_name=headsigns.route_short_name");
        // Rows are ordered by the sort column first and by d second; grouping below merges only
        // adjacent rows, so a route whose rows are not adjacent becomes more than one group.
        query.append(" ORDER BY sort, d");

        // A fixed box of 0.002 degrees on each side of the location.
        String[] arguments = boundsArgs(location, 0.002);
        Cursor stopCursor = database.rawQuery(query.toString(), arguments);
        List<RouteGroup> groups = new ArrayList<>(stopCursor.getCount());
        RouteGroup lastGroup = null;

        while (stopCursor.moveToNext()) {
            int stopId = stopCursor.getInt(0);
            int routeId = stopCursor.getInt(1);
            String routeName = stopCursor.getString(2);

            // A new group starts whenever the route id differs from the previous row's route id.
            if (lastGroup == null || lastGroup.routeId != routeId) {
                lastGroup = new RouteGroup();

                lastGroup.routeId = routeId;
                lastGroup.shortName = routeName;

                groups.add(lastGroup);
            }

            lastGroup.stopIds.add(stopId);
        }

        stopCursor.close();

        return groups;
    }

    public List findStops(Location location, double radius, int[] routeStops) {
        results.clear();

        //  Build query
        StringBuilder queryStr = new StringBuilder(128);
        queryStr.append("SELECT ");
        queryStr.append(TextUtils.join(",", StopDao.COLUMNS));
        queryStr.append(", abs(stop_lat-?) + abs(stop_lon-?) AS d FROM stops WHERE stop_lat ");
        queryStr.append("BETWEEN ? AND ? AND stop_lon BETWEEN ? AND ? AND stops.stop_id IN ");
        //  Only include stops that are actually in use
        queryStr.append("(SELECT DISTINCT stop_id FROM timetable) ");
        queryStr.append("AND (stop_code IS NOT NULL OR (stop_code IS NULL AND ");
        queryStr.append("(stops.stop_id%2=1 OR stops.stop_id=10374)))");

        // Stop ids go straight into the SQL as integers, and the trailing comma is removed; {12,
        // 34} becomes " AND stop_id IN (12,34)". A null or empty array leaves the query
        // unrestricted.
        if (routeStops != null && routeStops.length > 0) {
            queryStr.append(" AND stop_id IN (");

            //  Restrict to the given stop IDs
            for (int stopId : routeStops) {
                queryStr.append(stopId);
                queryStr.append(",");
            }

            queryStr.deleteCharAt(queryStr.length() - 1);
            queryStr.append(")");
        }

        queryStr.append(" ORDER BY d ");

        String[] boundsStr = boundsArgs(location, radius);

        Cursor stopCursor = database.rawQuery(queryStr.toString(), boundsStr);

        while (stopCursor.moveToNext()) {
            Stop stop = StopDao.stopFromCursor(stopCursor);
            results.add(stop);
        }

        stopCursor.close();

        return results;
    }

    /**
     * A route id of -1 and an empty short name are the defaults until findNearbyRoutes fills them
     * in.
     */
    public static class RouteGroup {
        public int routeId = -1;
        public String shortName = "";
        public List<Integer> stopIds = new LinkedList<>();
    }
}
