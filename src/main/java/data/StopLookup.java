/*
 * Declares stop lookups by public code, by id, and by an array of ids, with a flag saying whether
 * the result should keep the order of the ids.
 */
package data;

import app.timetable.Stop;

import java.util.List;

/**
 * Looks up stops by code, by id, or by a list of ids.
 */
public interface StopLookup {
	Stop getStopByCode(int code);

	List getStops(int[] ids, boolean orderMatters);

	Stop get(int stopId);
}
