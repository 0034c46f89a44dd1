/*
 * Holds a headsign's id, route id and text, and splits the text at its first space into a route
 * number and a destination. When that split looks unusable, the destination is the whole text and
 * the route number is empty. A static helper looks up a headsign id with a ContentResolver query
 * by route number, text and direction.
 */
package app.timetable;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import ca.zenvitix.mobile.android.data.TransitContract;

/**
 * A headsign: the route number followed by a space and the destination.
 */
public class Headsign {
	private int headsignId;
	private int routeId;
	private String headsign;

	public Headsign(int headsignId, int routeId, String headsign) {
		this.headsignId = headsignId;
		this.routeId = routeId;
		this.headsign = headsign;
	}

	/**
	 * A space is required at index 1 to 4, and the characters at index 1 and 2 must be digits when
	 * they come before it; index 0 is not checked. "12 Downtown" has its space at 2 and the digit
	 * "2" at index 1, so it passes.
	 */
	private boolean isMalformed(int spaceIndexPosition) {
		if (spaceIndexPosition > 4) return true;
		if (spaceIndexPosition == -1) return true;
		if (spaceIndexPosition >= 2 && !TextUtils.isDigitsOnly(headsign.substring(1, 2))) return true;
		if (spaceIndexPosition >= 3 && !TextUtils.isDigitsOnly(headsign.substring(2, 3))) return true;
		return false;
	}

	public static int queryHeadsignId(Context context, String routeNumber, String headsign,
			int direction)
	{
		String[] projection = { "headsign_id" };

		String where = "route_short_name=? AND headsign=? AND direction=?";

		String[] params = { routeNumber, headsign, String.valueOf(direction) };

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(TransitContract.HeadsignsTable.CONTENT_URI,
				projection, where, params, null);
		
		// 0 stands for no matching row, and only the first row is read.
		int id = 0;
		if (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		
		cursor.close();
		return id;
	}

	public int getHeadsignId() {
		return this.headsignId;
	}

	public String getDestination() {
		int spaceIndexPosition = headsign.indexOf(' ');
		if (isMalformed(spaceIndexPosition)) {
			return headsign;
		}
		return headsign.substring(spaceIndexPosition + 1, headsign.length());
	}

	public int getRouteId() {
		return this.routeId;
	}

	public String getRouteNumber() {
		int spaceIndexPosition = headsign.indexOf(' ');
		if (isMalformed(spaceIndexPosition)) {
			String logFormat = "No route number in headsign %s";
			String formattedLogMessage = String.format(logFormat, headsign);
			return "";
		}
		return headsign.substring(0, spaceIndexPosition);
	}
}
