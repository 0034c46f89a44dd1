/*
 * Represents a transit stop whose coordinates are stored as integer millionths of a degree.
 * Equality and hashing use only the id, and bit 0 of flags marks the stop as accessible.
 */
package app.timetable;

import android.location.Location;

public class Stop {
    private int id;
    private int code;
    private String name;
    private String description;
    private int latitude;
    private int longitude;
    private String platform;
    private int flags;

    public Stop(int id, int code, String name, String description,
                int latitude, int longitude, String platform, int flags) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.platform = platform;
        this.flags = flags;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        // For example, 45123456 becomes 45.123456 degrees.
        return ((double) latitude) / 1e6;
    }

    public Location toLocation() {
        // The Location gets the provider name "gps" and only the converted latitude and longitude;
        // no time or accuracy is set.
        Location loc = new Location("gps");
        loc.setLatitude(getLatitude());
        loc.setLongitude(getLongitude());
        return loc;
    }

    @Override
    public boolean equals(Object obj) {
        // Two stops with the same id are equal even if other fields differ, which matches hashCode
        // returning the id.
        return obj instanceof Stop && ((Stop) obj).id == id;
    }

    public double getLongitude() {
        return ((double) longitude) / 1e6;
    }

    public String getName() {
        return name;
    }

    public boolean isAccessible() {
        return (flags & 0x1) > 0;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getPlatform() {
        return platform;
    }
}
