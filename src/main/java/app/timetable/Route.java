/*
 * Models a transit route read from the routes table, with lookups by id or by short name. It also
 * maps compact encodings to display strings: direction letters become codes 0 to 5 and then string
 * resources, and a three-bit day flag set is widened into the seven-bit mask that
 * ServiceCalendar.describeDays formats.
 */
package app.timetable;

import ca.zenvitix.mobile.android.R;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import ca.zenvitix.mobile.android.data.TransitContract;

public class Route {
    private int routeId;
    private String shortName;
    private String longName;
    private String description;
    private byte type;
    private String directions;
    private byte service;

    public Route(int routeId, String shortName, String longName,
                 String description, byte type, String directions, byte service) {
        this.routeId = routeId;
        this.shortName = shortName;
        this.longName = longName;
        this.description = description;
        this.type = type;
        this.directions = directions;
        this.service = service;
    }

    public static String describeDirections(Resources resources, byte dir) {
        // Bit 0 of dir expands to bits 0-4 (Monday to Friday), bit 1 to bit 5 and bit 2 to bit 6.
        // For dir 0b011, days becomes 0b0111111, which describeDays renders as a range like
        // Mon-Sat.
        byte days = 0;
        if ((dir & 0x1) > 0) { // weekdays
            days |= 0b11111;
        }
        if ((dir & 0x2) > 0) { // Saturday
            days |= 0b100000;
        }
        if ((dir & 0x4) > 0) { // Sunday
            days |= 0b1000000;
        }
        return ServiceCalendar.describeDays(resources, days);
    }

    public static Route findById(Context ctx, int id) {
        return queryRoute(ctx, "route_id=?", new String[] { String.valueOf(id) });
    }

    /**
     * Builds a Route from each matching row in turn, so the last row wins, and returns null when
     * no row matches. description is always the empty string because it is not queried.
     */
    private static Route queryRoute(Context ctx, String filter, String[] args) {
        String[] cols = { "route_id", "route_short_name", "route_long_name", "route_type",
                "directions", "service" };

        // The projection order fixes the column indexes 0 to 5 that are read below.
        Cursor cursor = ctx.getContentResolver().query(TransitContract.RoutesTable.CONTENT_URI, cols, filter, args, null);
        Route route = null;
        while (cursor.moveToNext()) {
            // route_type and service are cast to byte, which keeps only the low 8 bits of each
            // int.
            route = new Route(
                    cursor.getInt(0), cursor.getString(1), cursor.getString(2), "",
                    (byte) cursor.getInt(3), cursor.getString(4), (byte) cursor.getInt(5)
            );
        }
        cursor.close();
        return route;
    }

    public static byte directionFromChar(char direction) {
        switch(direction) {
            case 'I':
                return 0;
            case 'O':
                return 1;
            case 'N':
                return 2;
            case 'S':
                return 3;
            case 'E':
                return 4;
            case 'W':
                return 5;
        }
        // Any other letter, lowercase included, yields -1.
        return -1;
    }

    // string resource naming each direction
    public static int directionStringRes(byte direction) {
        switch (direction) {
            case 0:
                return R.string.inbound;
            case 1:
                return R.string.outbound;
            case 2:
                return R.string.northbound;
            case 3:
                return R.string.southbound;
            case 4:
                return R.string.eastbound;
            case 5:
                return R.string.westbound;
        }
        // Codes outside 0-5, including -1 from directionFromChar, give 0, which is not a valid
        // resource id.
        return 0;
    }

    public static int directionStringResAt(String directions, int offset) {
        // For directions "NS" and offset 1, 'S' gives 3 and so R.string.southbound. An offset past
        // the end throws StringIndexOutOfBoundsException.
        return directionStringRes(Route.directionFromChar(directions.charAt(offset)));
    }

    public static Route findByShortName(Context ctx, String shortName) {
        return queryRoute(ctx, "route_short_name=?", new String[] { shortName });
    }

    public String getDirections() {
        return directions;
    }

    public int getId() {
        return routeId;
    }

    public String getLongName() {
        return longName;
    }


    public byte getService() {
        return service;
    }

    public String getShortName() {
        return shortName;
    }    
}
