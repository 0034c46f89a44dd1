/*
 * Reads transit stops from the stops table through the platform SQLite API and turns each row into
 * a Stop with stopFromCursor, whose column positions follow COLUMNS. Lookups by ID or code return
 * the first matching row or null, while getStops fetches many IDs in one IN query and can reorder
 * the result to match the request.
 */
package R;

import data.StopLookup;
import app.timetable.Stop;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StopDao implements StopLookup {
	public static final String[] COLUMNS =
						new String[] { "stop_id", "stop_code", "stop_name", "stop_lat", "stop_lon",
						"zone_id", "flags" };

	private SQLiteDatabase db;

	static final private String TAG = "i";

	public StopDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Indexes follow the COLUMNS order, so reordering that array breaks this mapping; latitude and
	 * longitude are read as ints.
	 */
	public static Stop stopFromCursor(Cursor c) {
		int code = c.getInt(1);

		return new Stop(c.getInt(0), code, c.getString(2), "", c.getInt(3), c.getInt(4),
				c.getString(5), c.getInt(6));
	}

	private Cursor queryStops(String query, String[] args) {
		return db.query("stops", COLUMNS, query, args, null, null, null);
	}

	private List loadStopsByIds(int[] ids) {
		if (ids.length == 0) return new ArrayList(0);

		StringBuilder idClause = new StringBuilder(40);
		idClause.append("stop_id IN (");
		for (int id : ids) {
			idClause.append(id).append(',');
		}
		// Every ID appends a trailing comma, and the empty check above guarantees at least one ID,
		// so the last character is always a comma; ids {4, 9} give "stop_id IN (4,9)".
		idClause.deleteCharAt(idClause.length() - 1); // Remove comma
		idClause.append(')');

		Cursor c = queryStops(idClause.toString(), null);
		List stops = new ArrayList(c.getCount());
		while (c.moveToNext()) {
			stops.add(stopFromCursor(c));
		}
		c.close();

		return stops;
	}

	/**
	 * Closes the cursor whether or not a row was found, so callers must not use it afterwards.
	 */
	private Stop firstStop(Cursor c) {
		Stop stop = c.moveToNext() ? stopFromCursor(c) : null;
		c.close();

		return stop;
	}

	@Override
	public Stop getStopByCode(int code) {
		Cursor c = queryStops("stop_code=?", new String[] { String.valueOf(code) });
		return firstStop(c);
	}

	/** Get stops by ID. */
	@Override
	public List getStops(int[] ids, boolean orderMatters) {
		// A null array returns null, while an empty array returns an empty list.
		if (ids == null) return null;

		List stops = loadStopsByIds(ids);

		if (!orderMatters) return stops;

		SparseArray idIndex = new SparseArray(stops.size());
		for (Object stop : stops) {
			idIndex.put(((Stop) stop).getId(), stop);
		}

		// The result always has ids.length entries: an ID with no row leaves a null slot, and a
		// repeated ID repeats its Stop. For ids {7, 3} with rows returned as 3 then 7, the output
		// is [stop 7, stop 3].
		Stop[] orderedStops = new Stop[ids.length];
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			Stop stop = (Stop) idIndex.get(id);
			orderedStops[i] = stop;

			if (stop == null) {
				Log.wtf(TAG, "Couldn't find stop ID " + id + " at index " + i);
			}
		}

		return Arrays.asList(orderedStops);
	}

	@Override
	public Stop get(int stopId) {
		Cursor c = queryStops("stop_id=?", new String[] { String.valueOf(stopId) });
		return firstStop(c);
	}
}
