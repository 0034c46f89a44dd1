/*
 * Holds one departure as an hour and minute, plus a flags byte and a link back to the Timetable
 * that produced it, and renders it as clock text.
 */
package app.timetable;

import app.core.TimeOfDay;

public class DepartureTime extends TimeOfDay {
	private byte flags;
	protected Timetable timetable;
	
	public DepartureTime(byte hour, byte minute, byte flags, Timetable timetable) {
		this.hour = hour;
		this.minute = minute;
		this.flags = flags;
		this.timetable = timetable;
	}
	
	public DepartureTime(int hour, int minute, int flags, Timetable timetable) {
		this.hour = (byte) hour;
		this.minute = (byte) minute;
		this.flags = (byte) flags;
		this.timetable = timetable;
	}
	
	public byte getFlags() {
		return flags;
	}

	public Timetable getTimetable() {
		return timetable;
	}
	
	public void setTimetable(Timetable timetable) {
		this.timetable = timetable;
	}
	
	@Override
	public String toString() {
		// Trips past midnight keep hours of 24 and up, and subtracting 24 shows hour 25 as 1.
		byte hour2 = hour >= 24 ? (byte)(hour - 24) : hour;
		
		if (use24HourClock)
		{
			return pad(hour2) + "." + pad(minute);
		}
		else
		{
			String meridiem;
			if (hour2 < 12) {
				meridiem = "a";
			}
			else {
				meridiem = "p";
			}
			// Hour 13 gives 1 with "p", and hour 0 gives 0, which is shown as 12 with "a".
			byte amHour = (byte) (hour2 % 12);
			if (amHour == 0)
				amHour = 12;
			return pad(amHour) + "." + pad(minute) + meridiem;
		}
	}
}
