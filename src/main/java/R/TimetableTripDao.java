/*
 * Loads the timetable entries for one stop, limited to a set of service ids and optionally to a
 * route and direction. getTrips builds the WHERE clause and its argument list. queryTimetable
 * wraps that clause in a join of timetable with headsigns, ordered by headsign id. readTrips turns
 * each row into a Timetable added to one StopTimetable, then closes the cursor.
 */
package R;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.timetable.StopTimetable;
import app.timetable.Timetable;
import repository.ScheduleRepository;

import java.util.ArrayList;
import java.util.Set;

public class TimetableTripDao implements ScheduleRepository {
    private SQLiteDatabase database = null;

    public TimetableTripDao(SQLiteDatabase database) {
        this.database = database;
    }

    private Cursor queryTimetable(String where, String[] args) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT timetable.headsign_id, schedule, headsign, service_id");
        sb.append(" FROM timetable JOIN headsigns ON headsigns.headsign_id=timetable.headsign_id");
        sb.append(" WHERE ").append(where);
        sb.append(" ORDER BY timetable.headsign_id");
        return database.rawQuery(sb.toString(), args);
    }

    private static String buildServiceFilter(Set services) {
        // Service ids are joined into the SQL text rather than bound; the stop id is the only
        // placeholder here.
        return "stop_id=? AND service_id IN (" + TextUtils.join(",", services) + ")";
    }

    private static StopTimetable readTrips(int stopId, Cursor cursor) {
        StopTimetable timetable = new StopTimetable();

        while (cursor.moveToNext()) {
            // Column indexes follow the SELECT in queryTimetable: 0 headsign_id, 1 schedule, 2
            // headsign, 3 service_id.
            Timetable column = new Timetable(stopId, cursor.getInt(3),
                    cursor.getInt(0),
                    cursor.getString(2),
                    cursor.getBlob(1));
            timetable.addTimetable(column);
        }

        cursor.close();
        return timetable;
    }

    public StopTimetable getTrips(int stopId, Set services, Integer routeId, Integer direction) {
        StringBuilder query = new StringBuilder(buildServiceFilter(services));
        ArrayList argList = new ArrayList(4);
        argList.add(String.valueOf(stopId));

        if (routeId != null || direction != null) {
            // "1=1" lets each optional condition begin with AND. For routeId 5 and a null
            // direction, the subquery ends "WHERE 1=1 AND route_id=? )" with args [stopId, "5"],
            // so argument order matches placeholder order.
            query.append(" AND timetable.headsign_id IN (SELECT headsign_id FROM headsigns JOIN routes ON headsigns.route_short_name=routes.route_short_name WHERE 1=1 ");
            if (routeId != null) {
                query.append("AND route_id=? ");
                argList.add(String.valueOf(routeId));
            }

            if (direction != null) {
                query.append("AND direction");
                query.append("=?");
                argList.add(String.valueOf(direction));
            }

            query.append(")");
        }

        String[] args = (String[]) argList.toArray(new String[argList.size()]);
        return readTrips(stopId, queryTimetable(query.toString(), args));
    }
}
