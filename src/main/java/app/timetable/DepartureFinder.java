package app.timetable;

import data.PreferenceStore;
import repository.ScheduleRepository;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class DepartureFinder {
	// Timetables are pieced together from up to three days. The dayShift
	// flag tracks which day the selected timetable belongs to.
	private PreferenceStore serviceCalendar;
	private ScheduleRepository schedules;
	/**
	 * Set by selectTimetable: 1 when yesterday's timetable is returned or today's runs past this
	 * time tomorrow, 2 when tomorrow's is returned.
	 */
	private int dayShift = 0;
	private boolean includesNextDay = false;
	
	public DepartureFinder(PreferenceStore serviceCalendar, ScheduleRepository schedules) {
		this.serviceCalendar = serviceCalendar;
		this.schedules = schedules;
	}
	
	// Trips of a day may run after midnight, so the services of yesterday
	// and tomorrow are taken into account as well.
	private StopTimetable selectTimetable(Calendar day, int stopId, Integer routeId, Integer direction) {
		Calendar yesterday = (Calendar)day.clone();
		yesterday.add(Calendar.DATE, -1); // yesterday
		Calendar tomorrow = (Calendar)day.clone();
		tomorrow.add(Calendar.DATE, 1); // tomorrow

		Set yesterdaySelected = this.serviceCalendar.getServiceIdsForDate(yesterday, true);
		Set daySelected = this.serviceCalendar.getServiceIdsForDate(day, true);
		Set tomorrowSelected = this.serviceCalendar.getServiceIdsForDate(tomorrow, true);
		
		// Minutes since midnight. At 01:30 this is 90, and 1530 on the next-morning scale that
		// yesterday's late trips are compared against.
		int dayOffset = day.get(Calendar.HOUR_OF_DAY) * 60 + day.get(Calendar.MINUTE);
		int dayOffsetNextMorning = dayOffset + 1440;

		StopTimetable timetable;
		this.dayShift = 0;
		this.includesNextDay = false;
		
		boolean extendDay = true;
		// Yesterday's timetable is only looked up when its services differ from today's. When they
		// are equal, today's timetable is checked for late trips instead.
		if (!yesterdaySelected.equals(daySelected)) {
			StopTimetable yesterdayTimetable = schedules.getTrips(stopId, yesterdaySelected, routeId, direction);
			DepartureTime yesterdayLast = yesterdayTimetable.lastDeparture();
			if (!yesterdayTimetable.isEmpty() && yesterdayLast.minutesOfDay() > dayOffsetNextMorning) {
				// yesterday's trips still run now
				this.dayShift = 1;
				return yesterdayTimetable;
			}
			extendDay = false;
		}
		timetable = this.schedules.getTrips(stopId, daySelected, routeId, direction);
		if (extendDay) {
			DepartureTime last = timetable.lastDeparture();
			if (!timetable.isEmpty() && last.minutesOfDay() > dayOffsetNextMorning) {
				this.dayShift = 1;
			}
		}
		
		// If today's timetable has no trips for the remainder of today,
		// tomorrow's is used.
		boolean complete = false;
		if (!tomorrowSelected.equals(daySelected)) {
			StopTimetable tomorrowTimetable = this.schedules.getTrips(stopId, 
					tomorrowSelected, routeId, direction);
			// Tomorrow's timetable is returned when today's is empty or its last trip is before
			// now.
			boolean hasToday = !timetable.isEmpty();
			DepartureTime timetableLast = timetable.lastDeparture();
			if (!tomorrowTimetable.isEmpty() && (!hasToday || 
					hasToday && timetableLast.minutesOfDay() < dayOffset)) {
				// No trips remain today.
				this.dayShift = 2;
				return tomorrowTimetable;
			}
			complete = true;
		}
		
		// True for today's timetable when tomorrow has the same services, or for a late-running
		// timetable when yesterday had the same services.
		this.includesNextDay = this.dayShift == 0 && !complete || this.dayShift == 1 && extendDay;
		return timetable;
	}
	
	public DepartureTime findNextDeparture(Calendar day, int stopId, Integer routeId, Integer direction) {
		StopTimetable combinedTimetable = selectTimetable(day, stopId, routeId, direction);
		// Returns null when the selected timetable has no trips.
		if (!combinedTimetable.isEmpty()) {
			return combinedTimetable.departureAt(day, this.dayShift);
		}
		return null;
	}
	
	public List findDepartures(Calendar day, int stopId, int limit, Integer routeId, Integer direction) {
		StopTimetable combinedTimetable = selectTimetable(day, stopId, routeId, direction);
		return combinedTimetable.getDepartures(day, limit, this.dayShift, this.includesNextDay);
	}
}
