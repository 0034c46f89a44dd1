/*
 * Stores transit alerts in a single SQLite table keyed by id. saveAlert replaces any row with the
 * same id. queryAlerts returns alerts that have not yet expired, newest first, and can limit them
 * to a set of routes; queryRecent moves that expiry cutoff 20 minutes into the past. Each writable
 * open deletes rows whose ts is more than 48 hours old, and any schema version change drops and
 * rebuilds the table. Times are compared against strings made by DateFormats.formatUtcIso, so the
 * stored ts and expires values must use that same format to sort correctly.
 */
package app.alerts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.transit.DateFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AlertDatabase extends SQLiteOpenHelper {

	/**
	 * Deleting by id before inserting turns the insert into a replace, so saving the same id twice
	 * updates the row instead of breaking the primary key. It returns false only when insert
	 * reports -1. The caller owns the database handle, and this method does not close it.
	 */
	public static boolean saveAlert(SQLiteDatabase db, Alert alert) {
		db.delete("alerts", "id=?", new String[]{alert.id});

		ContentValues cv = new ContentValues();
		cv.put("id", alert.id);
		cv.put("body", alert.body);
		cv.put("route", alert.route);
		cv.put("stop_code", alert.stopCode);
		cv.put("src", alert.source);
		cv.put("ts", alert.timestamp);
		cv.put("expires", alert.expires);

		long res = db.insert("alerts", null, cv);
		return res != -1;
	}

	/**
	 * Binds the cutoff to "expires>?", adds an optional route filter, and reads rows ordered by ts
	 * descending. It opens its own readable database and closes it before returning.
	 */
	public ArrayList<Alert> queryAlerts(Calendar cal, List<String> headsigns) {
		SQLiteDatabase db = getReadableDatabase();
		String[] returnCols = new String[]{"id", "body", "src", "ts", "expires", "route", "stop_code"};
		String where = "";
		String[] params = new String[]{DateFormats.formatUtcIso(cal)};
		if (headsigns.size() > 0) {
			// each route is bound as its own parameter
			where = "AND route IN (" + TextUtils.join(",", Collections.nCopies(headsigns.size(), "?")) + ")";
			// Slot 0 keeps the cutoff so that it still lines up with the first placeholder. For
			// example, routes [A, B] give params [cutoff, A, B] for "expires>? AND route IN
			// (?,?)". An empty route list leaves only the expiry test.
			String[] routeParams = new String[headsigns.size() + 1];
			routeParams[0] = params[0];
			for (int i = 0; i < headsigns.size(); i++)
				routeParams[i + 1] = String.valueOf(headsigns.get(i));
			params = routeParams;
		}
		Cursor c = db.query("alerts", returnCols, "expires>? " + where, params, null, null, "ts DESC");

		// The cursor column positions follow returnCols, so reordering that array changes which
		// value reaches each Alert constructor argument.
		ArrayList<Alert> alerts = new ArrayList<>(c.getCount());
		while (c.moveToNext()) {
			Alert a = new Alert(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6));
			alerts.add(a);
		}
		c.close();
		db.close();

		new StringBuilder().append("Alerts search: ").append("expires>? ").append(where).append(" (").append(params[0]).append(")");
		new StringBuilder().append("Found ").append(alerts.size()).append(" alerts");
		return alerts;
	}

	public ArrayList<Alert> queryRecent(List<String> headsigns) {
		// include alerts that expired within the last 20 minutes
		Calendar cutoff = Calendar.getInstance();
		cutoff.add(Calendar.MINUTE, -20);
		return queryAlerts(cutoff, headsigns);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE alerts (id TEXT PRIMARY KEY, body TEXT, src TEXT, route TEXT, stop_code TEXT, ts DATETIME, expires TEXT)");
		// The index on (route, ts DESC) matches both the route filter and the newest-first
		// ordering used in queryAlerts.
		db.execSQL("CREATE INDEX idx1 ON alerts (route, ts DESC)");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Pruning runs only on a writable open, because a read-only handle cannot delete.
		if (db.isReadOnly())
			return;

		// delete alerts older than 48 hours
		Calendar cutoff = DateFormats.hoursFromNow(-48);
		String[] whereArgs = new String[]{DateFormats.formatUtcIso(cutoff)};
		int res = db.delete("alerts", "ts < ?", whereArgs);
		new StringBuilder().append("Cleared ").append(res).append(" alerts from before ").append(whereArgs[0]);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change throws away every stored alert instead of migrating it. The version is
		// the 3 passed in the constructor.
		db.execSQL("DROP TABLE alerts");
		onCreate(db);
	}

	public AlertDatabase(Context context) {
		super(context, "alerts", null, 3);
	}
}
