/*
 * Declares the service-calendar queries: the set of services that run on a given date, and the
 * calendar row of one service.
 */
package data;

import app.timetable.ServiceCalendar;

import java.util.Calendar;
import java.util.Set;

/**
 * Service-calendar lookup: which services run on a date, and the calendar row of one service.
 */
public interface PreferenceStore {
	/**
	 * includeExceptions chooses whether date exceptions count toward the returned set.
	 */
	Set getServiceIdsForDate(Calendar date, boolean includeExceptions);

	/** Null when the service is not in the calendar. */
	ServiceCalendar getService(int serviceId);
}
