/*
 * Base for departure times stored as an hour byte and a minute byte. Every id, trip id and
 * ordering is derived from minutesOfDay, so two times with the same minute count are
 * interchangeable for comparison and lookup.
 */
package app.core;

/**
 * A time of the service day. The hour may be 24 or more for times after midnight, so 25:10 is
 * ten past one the next morning. Times order by minutes since the start of the service day.
 */
public abstract class TimeOfDay implements Comparable {
	/** 12-hour output ("hh.mm" plus a/p) unless this is set. */
	public static boolean use24HourClock = false;

	protected byte hour;
	protected byte minute;

	/** Two digits, zero-padded: 7 gives "07". */
	public static String pad(byte value) {
		// Only values below 10 get a zero in front, so 25 gives "25".
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public byte getHour() {
		return hour;
	}

	public byte getMinute() {
		return minute;
	}

	/** Minutes since the start of the service day: 25:10 gives 1510. */
	public int minutesOfDay() {
		return hour * 60 + minute;
	}

	public int getMinutes() {
		return minutesOfDay();
	}

	/** Equal for equal times, whatever timetable they belong to. */
	public int getId() {
		return minutesOfDay();
	}

	/** The data holds no trip ids, so a trip is known by its time. */
	public int getTripId() {
		return minutesOfDay();
	}

	@Override
	public int compareTo(Object other) {
		// The sign of the minute difference orders the times, and subtracting two byte-based
		// minute counts stays far inside int range.
		return minutesOfDay() - ((TimeOfDay) other).minutesOfDay();
	}
}
