/*
 * Runs stop, headsign and route searches against a database handed in by the caller, and prepares
 * search text for them. Static helpers strip ordinal suffixes, split "A at B" style input into two
 * streets, classify short or five-digit input and highlight matched text. Instance methods query
 * the database, copy rows into StopInfo, Headsign or Route objects, and close each cursor before
 * returning. findBestRoute falls back on getRelatedStopIds, which pairs fixed stop ids; a similar
 * fixed id list labels names in searchStopsWithLine.
 */
package ca.zenvitix.mobile.android.data;

import R.StopDao;

import app.timetable.Headsign;
import app.timetable.Route;
import app.timetable.Stop;
import app.timetable.StopQueries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;

import app.transit.TextFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StopSearch {

	/**
	 * Holds the two street fragments of an intersection search, e.g. "Main at Oak" gives first
	 * "Main" and second "Oak".
	 */
	public static class StreetPair {
		public String first;
		public String second;
	}

	/**
	 * One row of the stops table; code is null for stops returned by searchStopsWithLine.
	 */
	public static class StopInfo {
		public int id;
		public String code;
		public String name;
	}
	
	/**
	 * Matches a number followed by an ordinal suffix in any case, capturing the digits, e.g.
	 * "41st" captures "41".
	 */
	private static final Pattern ORDINAL_PATTERN =
            Pattern.compile("(\\d+)(?:ST|ND|RD|TH)", Pattern.CASE_INSENSITIVE);

	/**
	 * The lazy first group ends at the earliest separator: AT, ON, AND or N with whitespace on
	 * both sides, or one of @, & or + with optional spaces. "Main St & 12th Ave" gives "Main St"
	 * and "12th Ave".
	 */
	private static final Pattern INTERSECTION_PATTERN =
			Pattern.compile("(.+?)(?:\\s+(?:AT|ON|AND|N)\\s+|\\s*(?:[@&+])\\s*)(.+)",
					Pattern.CASE_INSENSITIVE);

	/**
	 * Station words that searchStopsWithLine deletes anywhere in the input, in any case, before
	 * matching names.
	 */
	private static final Pattern STATION_PATTERN =
			Pattern.compile("SKYTRAIN|SKY TRAIN|STATION|STN",
					Pattern.CASE_INSENSITIVE);

	/**
	 * Supplied by the caller; no method here opens or closes it.
	 */
	private SQLiteDatabase database;

	public StopSearch(SQLiteDatabase db) {
		database = db;
	}

	public static StreetPair parseIntersection(String searchString) {
		Matcher matcher = INTERSECTION_PATTERN.matcher(searchString);
		// The whole string must match, so input with no separator returns null, and callers treat
		// it as a single name.
		if (!matcher.matches())
			return null;

		StreetPair intersection = new StreetPair();
		intersection.first = matcher.group(1);
		intersection.second = matcher.group(2);
		return intersection;
	}
	
	public static SpannableString highlight(String text, String highlight) {
		SpannableString formatted = new SpannableString(text);
		applyHighlight(formatted, highlight);
		return formatted;
	}

	
	/**
	 * Matching ignores case, and only the first occurrence gets the yellow background.
	 */
	public static void applyHighlight(SpannableString spannable, String highlight) {
		String str = spannable.toString().toUpperCase();
		int start = str.indexOf(highlight.toUpperCase());
		// Example: text "Main St" with highlight "st" gives an upper-cased string "MAIN ST", start
		// 5 and end 7; because end does not exceed the length of 7, the span is applied.
		int end = start + highlight.length();
		// The method returns without a span when the highlight is not found, when it is empty, or
		// when it would run past the text.
		if (start == -1 || end > spannable.length() || start == end)
			return;

		spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), 
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	public static boolean isShortCode(String searchString) {
		// Any string of three characters or fewer counts as short, the empty string included.
		return searchString.length() <= 3;
	}

	public static boolean isStopCode(String searchString) {
		// Only exactly five digits pass: "12345" is true, while "1234" and "1234a" are false.
		return searchString.length() == 5 && TextUtils.isDigitsOnly(searchString);
	}

	public static String stripOrdinals(String searchString) {
		if (searchString == null)
			return "";

		// "$1" keeps only the digits, so "41st Ave" becomes "41 Ave"; the result is trimmed, and
		// null input gives an empty string.
		return ORDINAL_PATTERN.matcher(searchString).replaceAll("$1").trim();
	}

	private List queryStops(String where, String[] whereArgs) {
		String[] columns = new String[] {
				"stop_id",
				"stop_code",
				"stop_name"
		};

		// The column order above fixes the indexes 0 to 2 read below; rows are sorted by stop
		// name.
		Cursor cur = database.query("stops",
				columns, where, whereArgs, null, null,
				"stop_name");

		List result = new ArrayList(cur.getCount());
		while (cur.moveToNext()) {
			StopInfo stop = new StopInfo();
			stop.id = cur.getInt(0);
			stop.code = cur.getString(1);
			stop.name = cur.getString(2);
			result.add(stop);
		}

		cur.close();
		return result;
	}

	public List searchHeadsigns(String headsign) {
		// This is a substring match limited to route_type 3. Grouping on headsign and route
		// returns each pair once, with its smallest headsign_id, ordered by route sort and then
		// headsign.
		Cursor cur = database.rawQuery("SELECT MIN(headsign_id), route_id, headsign "
				+ "FROM headsigns"
				+ " JOIN routes ON "
				+ "headsigns.route_short_name"
				+ "=routes.route_short_name"
				+ " WHERE headsign LIKE ? AND route_type = 3 "
				+ "GROUP BY headsign, route_id ORDER BY "
				+ "routes.sort"
				+ ", headsign",
				new String[] { "%" + headsign + "%" });

		List headsigns = new ArrayList(cur.getCount());
		while (cur.moveToNext()) {
			headsigns.add(new Headsign(cur.getInt(0), cur.getInt(1), cur.getString(2)));
		}

		cur.close();
		return headsigns;
	}

    /**
     * Returns the route id matching a route code
     */
    public Integer findRouteId(String number) {
        String[] columns = new String[] { "route_id" };
		// Tries the upper-cased code and the code padded with one or two zeros, e.g. "9" matches
		// "9", "09" or "009".
		String[] whereArgs = new String[] {number.toUpperCase(), "0" + number, "00" + number};
		Cursor cur = database.query("routes", columns,
				"route_short_name IN (?,?,?)",
				whereArgs, null, null, null);

		Integer id = null;
		int count = cur.getCount();
		// Only a single match gives an id. No match gives null, and several matches also give
		// null, but with a warning logged.
		switch (count) {
		case 0:
			break;
		case 1:
			cur.moveToNext();
			id = cur.getInt(0);
			break;
		default:
			Log.w(getClass().getSimpleName(), "Multiple routes found for search " + number);
		}

		cur.close();
		return id;
	}

	public List getRouteStops(int stopId) {
		// Uses route type 3, the same type searchHeadsigns filters on.
		return StopQueries.queryRoutesOfType(database, stopId, 3);
	}

	/**
	 * Return ids of related station that are part of the same station
	 */
	public List getRelatedStopIds(int stopId) {
		List result = new ArrayList();

		// Each fixed branch returns its two ids in the order shown, including the given id itself.
		if (stopId == 8019 || stopId == 8034) {
			result.add(8019);
			result.add(8034);
		}
		else if (stopId == 8039 || stopId == 8078) {
			result.add(8039);
			result.add(8078);
		}
		else if (stopId == 8044 || stopId == 8073) {
			result.add(8073);
			result.add(8044);
		}
		else if (stopId == 8754 || stopId == 8763) {
			result.add(8754);
			result.add(8763);
		}
		else if (stopId == 11294) {
			result.add(11294);
			result.add(11295);
		}
		else if (stopId == 11300) {
			result.add(11300);
			result.add(11301);
		}
		else if (stopId == 11302 || stopId == 11303) {
			result.add(11302);
			result.add(11303);
		}
		else {
			// For any other stop, the result is every stop with exactly the same name, itself
			// included; an unknown id returns an empty list.
			StopDao stopDao = new StopDao(database);
			Stop stop = stopDao.get(stopId);
			if (stop == null)
				return result;

			List args = new ArrayList();
			args.add(stop.getName());

			StringBuilder where = new StringBuilder();
			where.append("(").append("stop_name").append("=?");
			where.append(")");
			Cursor cur = database.rawQuery("SELECT stop_id"
					+ " FROM stops"
					+ " WHERE " + where, (String[]) args.toArray(new String[args.size()]));

			while (cur.moveToNext()) {
				result.add(cur.getInt(0));
			}

			cur.close();
		}

		return result;
	}

	public Route findBestRoute(int stopId)
	{
		// If the stop has no rail routes, the related stops are tried in list order, skipping the
		// stop itself.
		List result = StopQueries.queryRailRoutes(database, stopId);
		if (result.isEmpty()) {
			// The routes of the first related stop that has any are used.
			for (int id : (List<Integer>) getRelatedStopIds(stopId)) {
				if (id == stopId)
					continue;

				result = StopQueries.queryRailRoutes(database, id);
				if (!result.isEmpty())
					break;
			}
		}

		// No routes gives null and one route is returned as is. With several, the first with short
		// name 992 or 999 wins, and otherwise the first in the list.
		switch (result.size()) {
		case 0:
			return null;

		case 1:
			return (Route) result.get(0);

		default:
			// Several rail routes serve this stop: prefer short name 992 or 999

			for (Route route : (List<Route>) result)
			{
				String shortName = route.getShortName();
				if (shortName.equals("992") || shortName.equals("999"))
					return route;
			}

			return (Route) result.get(0);
		}
	}

	public List searchStopsByName(String searchString) {
		// Ordinals are stripped before the intersection is parsed, so "41st & Main" becomes "41 &
		// Main".
		String search = stripOrdinals(searchString);

		// Remove some stops that should not be returned in search results
		String where = "stop_code <> '' AND "
				+ "stop_code NOTNULL AND "
		        + "stop_code NOT BETWEEN 61363 AND 61394 AND "
                + "stop_code NOT BETWEEN 57944 AND 57959 AND "
			    + "stop_code NOT BETWEEN 57964 AND 58033 AND "
			    + "stop_code NOT BETWEEN 60800 AND 60826 AND ";
		// The array holds one argument per LIKE placeholder appended below, in the same order.
		String[] whereArgs;

		StreetPair streets = parseIntersection(search);
		// For an intersection, both fragments must appear in the name in any order: "Main & 12"
		// needs both %Main% and %12%.
		if (streets == null) {
			where += "stop_name LIKE ?";
			whereArgs = new String[] { "%" + search + "%" };
		} else {
			where += "stop_name LIKE ? AND "
					+ "stop_name LIKE ?";
			whereArgs = new String[] { "%" + streets.first + "%", "%" + streets.second + "%" };
		}
		return queryStops(where, whereArgs);
	}

	public List searchStopsWithLine(String searchString) {
		Matcher matcher = STATION_PATTERN.matcher(searchString);
		// The station words are removed and the rest is trimmed, so "Main Station" becomes "Main".
		String strippedSearch = matcher.replaceAll("").trim();

		// Only "29 " and "22 " followed by a space are expanded, so "29 Ave" becomes "29TH Ave",
		// while a trailing "29" is left unchanged.
		String replacedSearch = strippedSearch.replace("29 ", "29TH ");
		replacedSearch = replacedSearch.replace("22 ", "22ND ");

		String[] whereArgs = {"%" + replacedSearch + "%"};

		List stops = new ArrayList();
		// Returns distinct stop and route pairs for route types 1 and 2, with NULL in place of the
		// code. The results are ordered by stop_id, and the name-run check below relies on that
		// order.
		Cursor cur =
		database.rawQuery("SELECT DISTINCT stop_id,"
				+ "NULL,stop_name,"
				+ "route_id"
				+ " FROM stops"
				+ " NATURAL JOIN timetable"
				+ " NATURAL JOIN headsigns"
				+ " NATURAL JOIN routes"
				+ " WHERE route_type IN (1,2) AND "
				+ "stop_name LIKE ? AND "
				+ "stop_name NOT LIKE 'EB RIVER%' AND "
				+ "stop_name NOT LIKE 'WB RIVER%'"
				+ " ORDER BY stop_id", whereArgs);

		// The key joins route_id with the raw name, so repeats of one name on one route are
		// dropped.
		HashSet added = new HashSet();
		String lastName = "";
		// Only the first stop of each run of equal names is returned
		boolean nameAdded = false;

		while (cur.moveToNext()) {
			StopInfo stop = new StopInfo();
			stop.id = cur.getInt(0);
			stop.code = cur.getString(1);
			stop.name = cur.getString(2);
			
			String key = String.valueOf(cur.getInt(3)) + stop.name;
			if (added.contains(key))
				continue;
			added.add(key);

			stop.name = TextFormatter.toTitleCase(stop.name);

			// Fixed ids get a line label appended, so stops with the same name on different listed
			// lines do not collapse into one run.
			if (stop.id == 8019 || stop.id == 8034) {
				stop.name = stop.name + " (West Coast Express)";
			}
			else if (stop.id == 8039 || stop.id == 8044 || stop.id == 8073 || stop.id == 8078) {
				stop.name = stop.name + " (Expo Line)";
			}
			else if (stop.id == 8754 || stop.id == 8763) {
				stop.name = stop.name + " (Millennium Line)";
			}
			else if (stop.id == 11302 || stop.id == 11303) {
				stop.name = stop.name + " (Canada Line)";
			}

			// A run is made of consecutive rows in stop_id order, so a name that comes back after
			// a different name is added again.
			if (!lastName.equals(stop.name)) {
				lastName = stop.name;
				nameAdded = false;
			}

			if (nameAdded) {
				continue;
			}

			stops.add(stop);
			nameAdded = true;

		}

		cur.close();
		return stops;
	}

}
