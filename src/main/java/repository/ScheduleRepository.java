package repository;

import app.timetable.StopTimetable;

import java.util.Set;

/**
 * Loads the timetables of one stop for a set of services, optionally only for one route and
 * direction.
 */
public interface ScheduleRepository {
    StopTimetable getTrips(int stopId, Set serviceIds, Integer routeId, Integer direction);
}
