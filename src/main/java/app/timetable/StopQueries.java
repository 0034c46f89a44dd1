/*
 * Runs read-only SQLite lookups for one stop: the headsigns that serve it, and the routes that
 * serve it, either of one given route type or of types 1 and 2. Each method binds its arguments as
 * query parameters, reads the rows in the query's order into a new list and closes the cursor.
 */
package app.timetable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class StopQueries {

	/**
	 * A headsign reaches the result only through a timetable row at the stop. DISTINCT keeps one
	 * row when several timetable rows share it, and rows follow the route's sort value, then the
	 * headsign text.
	 */
	public static List queryHeadsigns(SQLiteDatabase db, int stopId) {
		String query = "SELECT DISTINCT headsigns.headsign_id, route_id, " +
				"headsigns.headsign FROM timetable " +
				"JOIN headsigns ON timetable.headsign_id=headsigns.headsign_id " +
				"JOIN routes ON headsigns.route_short_name=routes.route_short_name " +
				"WHERE stop_id=? ORDER BY sort, headsigns.headsign";
		String[] params = { String.valueOf(stopId) };

		Cursor cursor = db.rawQuery(query, params);
		
		List headsigns = new ArrayList(cursor.getCount());
		while (cursor.moveToNext()) {
			headsigns.add(new Headsign(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)));
		}
		
		cursor.close();
		return headsigns;
	}

	/**
	 * Routes are matched by short name against the headsigns used at the stop, so a route appears
	 * once however many headsigns or timetables it has there.
	 */
	public static List queryRoutesOfType(SQLiteDatabase db, int stopId, int type) {
		String query = "SELECT route_id, route_short_name, route_long_name, " +
				"route_type, directions, service FROM routes " +
				"WHERE route_short_name IN " +
				"(SELECT route_short_name FROM timetable " +
				"JOIN headsigns ON headsigns.headsign_id=timetable.headsign_id " +
				"WHERE stop_id=?) " +
				"AND route_type=? " +
				"ORDER BY sort";
		String[] params = { String.valueOf(stopId), String.valueOf(type) };
		
		List routes = new ArrayList();
		Cursor routeCursor = db.rawQuery(query, params);
		while (routeCursor.moveToNext()) {
			routes.add(new Route(routeCursor.getInt(0), routeCursor.getString(1),
					routeCursor.getString(2), "", (byte)routeCursor.getInt(3),
					routeCursor.getString(4), (byte)routeCursor.getInt(5)));
		}
		routeCursor.close();
		
		return routes;
	}

	public static List queryRailRoutes(SQLiteDatabase db, int stopId) {
		String query = "SELECT route_id, route_short_name, route_long_name, " +
			"route_type, directions, service FROM routes " +
			"WHERE route_short_name IN " +
			"(SELECT route_short_name FROM timetable " +
			"JOIN headsigns ON headsigns.headsign_id=timetable.headsign_id " +
			"WHERE stop_id=?) " +
			"AND route_type IN (1,2) " +
			"ORDER BY sort";
		// Only the stop id is bound here, since the route types are fixed in the SQL text.
		String[] params = { String.valueOf(stopId) };
		
		List railRoutes = new ArrayList();
		Cursor routeCursor = db.rawQuery(query, params);
		while (routeCursor.moveToNext()) {
			railRoutes.add(new Route(routeCursor.getInt(0), routeCursor.getString(1),
					routeCursor.getString(2), "", (byte)routeCursor.getInt(3),
					routeCursor.getString(4), (byte)routeCursor.getInt(5)));
		}
		routeCursor.close();
		
		return railRoutes;
	}

}
