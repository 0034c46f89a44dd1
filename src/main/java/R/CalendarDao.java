package R;

import data.PreferenceStore;
import app.timetable.ServiceCalendar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads service calendars from SQLite. Per-date service sets and the whole calendar table are each
 * cached once loaded, and no entry is ever evicted.
 */
public class CalendarDao implements PreferenceStore {
	static final private String[] SERVICE_COLUMNS =
		new String[] { "service_id", "start_date", "end_date", "for_days" };

	private SQLiteDatabase db;

	/**
	 * Keyed by "dayFilter-date", e.g. filter 16 on 2026-01-14 gives "16-2026-01-14".
	 * getServiceIdsForDate applies exceptions to a copy, so they never reach the cached sets.
	 */
	private Map dateCache = new HashMap(3);

	private SparseArray serviceCache;

	public CalendarDao(SQLiteDatabase db) { this.db = db; }

	/** Get IDs of all services that run on the given date. */
	@Override
	public Set getServiceIdsForDate(Calendar date, boolean includeExceptions) {
		// Day bit flags as stored in the for_days column
		byte day = 0;
		// Bit per day as stored in for_days: Monday 1, Tuesday 2 … Saturday 32, Sunday 64.
		switch (date.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			day = 64;
			break;
		case Calendar.MONDAY:
			day = 1;
			break;
		case Calendar.TUESDAY:
			day = 2;
			break;
		case Calendar.WEDNESDAY:
			day = 4;
			break;
		case Calendar.THURSDAY:
			day = 8;
			break;
		case Calendar.FRIDAY:
			day = 16;
			break;
		case Calendar.SATURDAY:
			day = 32;
		}

		Set serviceIds = new HashSet(getServiceIds(day, date));

		if (includeExceptions) {
			// Query for service exceptions to determine what services are added or removed on
			// this date
			String[] cols = { "service_id", "exception_type" };
			// Must use the same date format as the stored for_date values, or no rows match.
			String[] args = { ServiceCalendar.createDateFormat().format(date.getTime()) };
			Cursor c = db.query("calendar_dates", cols, "for_date=?", args, null, null, null);
			while (c.moveToNext()) {
				int serviceId = c.getInt(0);

				// Type 1 adds the service and type 2 removes it. Any other type is ignored, and
				// rows apply in cursor order.
				switch (c.getInt(1)) {
				case 1: // Service added
	                serviceIds.add(serviceId);
					break;

				case 2: // Service removed
	                serviceIds.remove(serviceId);
				}
			}
			c.close();
		}

		return serviceIds;
	}

	@Override
	public ServiceCalendar getService(int serviceId) {
		// Loaded on first call only, so later changes to the calendar table are not seen.
		if (serviceCache == null) serviceCache = loadServices();

		// Null when the ID is not in the calendar table.
		return (ServiceCalendar) serviceCache.get(serviceId, null);
	}

	public SparseArray loadServices() {
		Cursor c = db.query("calendar", SERVICE_COLUMNS, null, null, null, null, null);

		SparseArray map = new SparseArray(c.getCount());
		while (c.moveToNext()) {
			int id = c.getInt(0);
			// for_days is narrowed to a byte, which holds the seven day bits (largest 64).
			map.put(id, new ServiceCalendar(id, c.getString(1), c.getString(2),
									(byte) c.getInt(3)));
		}
		c.close();

		return map;
	}

	public Set getServiceIds(final int dayFilter, Calendar forDate) {
		String cacheKey = dayFilter + "-" + ServiceCalendar.createDateFormat().format(forDate.getTime());
		Set serviceIds = (Set) dateCache.get(cacheKey);

		if (serviceIds != null) return serviceIds;

		// Query data store to determine those services that cover the given date and day filter
		serviceIds = queryServiceIds(dayFilter, forDate.getTime());

		// Fall back to the latest start_date among services running on any day in the filter.
		if (serviceIds.size() == 0) {
			// No services found for the given date.
			// Fall back to a date within the most recent service's range
			String query = "SELECT MAX(start_date) FROM calendar WHERE for_days & "
					+ dayFilter + " > 0";

			SQLiteStatement stmt = null;
			String startDate = "";
			Date tempDate = null;
			try {
				stmt = db.compileStatement(query);
				// MAX yields one row holding null when nothing matches, hence the null check.
				startDate = stmt.simpleQueryForString();
				// No services for this day filter in the data set
				if (startDate == null) return serviceIds;
				tempDate = ServiceCalendar.createDateFormat().parse(startDate);
			} catch (SQLiteDoneException done) {
				// No services in the data set
				return serviceIds;
			} catch (ParseException pe) {
			} finally {
				if (stmt != null) stmt.close();
			}

            new StringBuilder().append("Falling back to a date within most recent service range: ")
					.append(startDate);

			// The fallback result is cached under the original key, so later calls with that key
			// skip the fallback.
			serviceIds = queryServiceIds(dayFilter, tempDate);
		}

		dateCache.put(cacheKey, serviceIds);

		return serviceIds;
	}

	public Set getSaturdayServiceIds() {
		return getServiceIds(32, Calendar.getInstance());
	}

	public Set getSundayServiceIds() {
		return getServiceIds(64, Calendar.getInstance());
	}

	public Set getWeekdayServiceIds() {
		// 31 = 1+2+4+8+16, Monday to Friday.
		return getServiceIds(31, Calendar.getInstance());
	}

	public Set queryServiceIds(int dayFilter, Date date) {
		String query;

		String dateStr = ServiceCalendar.createDateFormat().format(date);

		// Dates compare as text here, so the stored format must sort in date order.
		query = "SELECT service_id FROM calendar WHERE '" + dateStr
				+ "' BETWEEN start_date AND end_date AND for_days & "
				+ dayFilter + " > 0";

		Set ids = new HashSet();
		Cursor c = db.rawQuery(query, null);
		if (c.getCount() == 0)
            new StringBuilder().append("No service found for ").append(dateStr)
					.append(", ").append(dayFilter);
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();

		return ids;
	}
}
