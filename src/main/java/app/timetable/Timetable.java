/*
 * Holds the departures of one stop, service and headsign, either as a packed byte schedule or as a
 * ready list. The schedule is a run of two-byte entries. An entry whose first byte has its high
 * bit set is an absolute time, and any other entry repeats a fixed interval from the previous
 * departure. getDepartures decodes the schedule once into trips, which the other methods reuse.
 * First and last departures are read straight from the bytes when nothing has been decoded yet.
 */
package app.timetable;

import app.core.TimetableBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Timetable extends TimetableBase {
	private int stopId;
	private int serviceId;
	private int headsignId;
	private byte[] schedule;
	private List trips = null;
	private String name;
	
	public Timetable(int stopId, int serviceId, int headsignId, byte[] schedule) {
		this.stopId = stopId;
		this.serviceId = serviceId;
		this.headsignId = headsignId;
		this.schedule = schedule;
	}

	private byte extractFlags(byte timetableEntry) {
		// Takes the top two bits of the minute byte, giving 0 to 3; 0xC5 gives 3.
		return (byte) ((timetableEntry & 0xFF) >>> 6);
	}

	private byte extractHour(byte timetableEntry) {
		// Clears the high marker bit of an hour byte, so 0x85 gives hour 5.
		return (byte) (timetableEntry & 127);
	}

	private byte extractMinute(byte timetableEntry) {
		return (byte) (timetableEntry & 63);
	}

	public Timetable(int stopId, int serviceId, int headsignId, String name, byte[] schedule) {
		this(stopId, serviceId, headsignId, schedule);
		this.name = name;
	}
	
	public Timetable(int stopId, int serviceId, int headsignId, List trips) {
		this(stopId, serviceId, headsignId, (byte[])null);
		this.trips = trips;
	}
	
	public DepartureTime getFirstDeparture() {
		if (trips != null) {
			if (trips.size() == 0) return null;
			return (DepartureTime)trips.get(0);
		}

		if (schedule == null || schedule.length < 2) {
			return null;
		}
		else {
			// Reads the first pair as an absolute entry without decoding the rest.
			return new DepartureTime(extractHour(schedule[0]), extractMinute(schedule[1]),
					extractFlags(schedule[1]), this);
		}
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getHeadsignId() {
		return this.headsignId;
	}
	
	@SuppressWarnings("unchecked")
	public List getHours() {
		if (this.trips == null) {
			getDepartures();
		}
		
		// Adds the hour each time it differs from the previous departure's, so hours 5, 5, 6, 6
		// give [5, 6].
		byte lastHour = (byte)0xFF;
		// The start value 0xFF is -1 as a byte, which no decoded hour matches, so the first
		// departure's hour is added.
		List hours = new ArrayList(24);
		for (Iterator it = this.trips.iterator(); it.hasNext();) {
			DepartureTime departure = (DepartureTime)it.next();
			byte hour = departure.getHour();
			if (lastHour != hour) {
				hours.add(hour);
				lastHour = hour;
			}
		}
		
		return hours;
	}
	
	public DepartureTime getLastDeparture() {
		if (this.trips != null) {
			if (this.trips.size() == 0) return null;
			return (DepartureTime)this.trips.get(this.trips.size() - 1);
		}
		else if (this.schedule == null || this.schedule.length < 2) {
			return null;
		}

		// A last entry that is an interval only gives its time through the repeats before it.
		if ((this.schedule[this.schedule.length - 2] & 0x80) == 0) {
			// Decoding here fills trips, so the index read after the call is valid.
			return (DepartureTime) getDepartures().get(this.trips.size() - 1);
		}

		// minute and flags come from the last byte, the hour from the last
		// absolute entry
		byte lastFirstLayerEntry = this.schedule[this.schedule.length - 1];
		// This stays 0 only if no absolute first byte is found. Since the check above saw one at
		// length - 2, the loop stops at its first step.
		byte lastSecondLayerEntry = 0;
		// Entries are two bytes each, so only the first byte of each is an hour entry.
		for (int i = this.schedule.length - 2; i >= 0; i -= 2) {
			if ((this.schedule[i] & 0x80) > 0) {
				lastSecondLayerEntry = this.schedule[i];
				break;
			}
		}
		
		return new DepartureTime(extractHour(lastSecondLayerEntry), extractMinute(lastFirstLayerEntry),
				extractFlags(lastFirstLayerEntry), this);
	}
	
	public int getTripCount() {
		if (trips == null) {
			getDepartures();
		}
		return trips.size();
	}
	
	public int getServiceId() {
		return serviceId;
	}

	public int getStopId() {
		return stopId;
	}
	
	@SuppressWarnings("unchecked")
	public List getDepartures () {
		if (this.trips != null) {
			return this.trips;
		}

		if (this.schedule == null) {
			this.trips = new ArrayList(0);
			return this.trips;
		}

		this.trips = new ArrayList(this.schedule.length);

		// last carries the previous departure across entries, so interval entries build on it:
		// 6:50 followed by interval 15 with count 3 gives 7:05, 7:20 and 7:35.
		DepartureTime last = null;
		int totalMinutes = 0;


		for (int i = 0; i < this.schedule.length; i++) {
			byte elem = this.schedule[i];
			// absolute time: hour byte followed by a minute and flags byte
			boolean isAbsolute = (elem & 0x80) > 0;
			if (isAbsolute) {
				byte hour = extractHour(elem);
				byte minute = extractMinute(this.schedule[i+1]);
				last = new DepartureTime(hour, minute, extractFlags(this.schedule[i+1]), this);
				trips.add(last);
				i++;
				continue;
			}
			else {
				// interval in minutes followed by a repeat count
				byte nextElem = this.schedule[i+1];
				i++;
				for (byte offset = 0; offset < nextElem; offset++) {
					// Minutes run past 1440 without wrapping, so 1450 becomes hour 24 minute 10.
					// Generated departures get flags 0.
					totalMinutes = last.minutesOfDay() + elem;
					last = new DepartureTime(totalMinutes / 60, totalMinutes % 60, 0, this);
					trips.add(last);
				}
			}
		}

		return this.trips;
	}
	
	public boolean isEmpty() {
		return getFirstDeparture() == null;
	}
	
	/**
	 * Replaces the list without touching schedule. A StopTimetable holding this timetable keeps
	 * its old merged list until clearCache is called.
	 */
	public void setDepartures(List trips) {
		this.trips = trips;
	}
}
