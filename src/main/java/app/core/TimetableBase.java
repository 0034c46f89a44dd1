/*
 * Static helpers over a list of TimeOfDay values sorted by minutesOfDay. findIndexAt finds the
 * first departure not yet gone, on the list's own day scale. collectDepartures builds the upcoming
 * departures from that index and may wrap around to the list's start. findServiceBreaks and
 * filterByHour slice the list by long gaps or by hour. Every helper casts the entries to
 * TimeOfDay, so the list must hold nothing else.
 */
package app.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helpers over a list of departures sorted by time of the service day.
 *
 * dayShift says which day the list belongs to, as set by DepartureFinder: 0 today's list, 1
 * yesterday's (or a list of the same services) whose trips after midnight still run now, 2
 * tomorrow's list because nothing is left today.
 */
public abstract class TimetableBase {
	/** A gap this long (minutes) between two departures is a break in service. */
	private static final int SERVICE_BREAK = 120;

	/**
	 * Indices i where the gap from trips[i] to trips[i+1] is a break in service. With peak-only
	 * service 07:00..09:00 and 16:00..18:00 it gives the index of 09:00.
	 */
	public static List findServiceBreaks(List trips) {
		List breaks = new ArrayList();
		// A list with fewer than two entries gives no breaks.
		for (int i = 0; i + 1 < trips.size(); i++) {
			int gap = ((TimeOfDay) trips.get(i + 1)).minutesOfDay()
					- ((TimeOfDay) trips.get(i)).minutesOfDay();
			// A gap of exactly 120 minutes already counts as a break.
			if (gap >= SERVICE_BREAK) {
				breaks.add(i);
			}
		}
		return breaks;
	}

	/**
	 * The first index whose time is at or after now on the list's scale, or -1 when none is. On
	 * yesterday's list now is 1440 minutes later; on tomorrow's list every trip counts.
	 */
	public static int findIndexAt(List trips, Calendar now, int dayShift) {
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		if (dayShift == 1) {
			// At 00:30 on yesterday's list, now becomes 1470 minutes, which matches a trip listed
			// at 24:30.
			minutes += 1440;
		} else if (dayShift == 2) {
			minutes = 0;
		}

		for (int i = 0; i < trips.size(); i++) {
			if (((TimeOfDay) trips.get(i)).minutesOfDay() >= minutes) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Up to limit departures from now on. When the list also runs the next day, it goes on from
	 * the start of the list, up to the departure it started from.
	 */
	public static List collectDepartures(List trips, Calendar now, int limit, int dayShift,
			boolean includesNextDay) {
		List departures = new ArrayList(limit);
		int index = findIndexAt(trips, now, dayShift);
		// With no departure left, end is the list size, so only the wrap-around loop can add
		// anything.
		int end = index == -1 ? trips.size() : index;

		for (int i = end; i < trips.size() && departures.size() < limit; i++) {
			departures.add(trips.get(i));
		}
		if (includesNextDay) {
			// With trips 06:00, 12:00 and 18:00, now 13:00 and limit 3, the result is 18:00, then
			// 06:00 and 12:00.
			for (int i = 0; i < end && departures.size() < limit; i++) {
				departures.add(trips.get(i));
			}
		}
		return departures;
	}

	/** The departures in one hour of the service day. */
	public static List filterByHour(List trips, byte hour) {
		List departures = new ArrayList();
		for (Object trip : trips) {
			if (((TimeOfDay) trip).getHour() == hour) {
				departures.add(trip);
			}
		}
		return departures;
	}
}
