/*
 * Reads stop sequences and route names from the transit SQLite database. Stop sequences are stored
 * as blobs of 16-bit stop ids. queryBlob fetches the first matching row, toIntArray decodes it,
 * and the StopLookup passed in turns the ids into stops. Route short names come from raw SQL run
 * through queryStrings, which can strip leading zeros with TextFormatter.
 */
package R;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.timetable.Headsign;
import app.transit.TextFormatter;
import data.StopLookup;
import repository.StopQuery;

import java.util.ArrayList;
import java.util.List;

public class RouteStopDao implements StopQuery {
    private SQLiteDatabase database = null;
    private StopLookup stopResolver;

    public RouteStopDao(SQLiteDatabase database, StopLookup resolver) {
        this.database = database;
        this.stopResolver = resolver;
    }

    // Decodes big-endian 16-bit values.
    public static int[] toIntArray(byte[] src) {
        // An odd trailing byte is ignored; for example, {0x01,0x02,0x03} gives {258}. Values are
        // unsigned, from 0 to 65535. A null src, as when no row matches, gives an empty array.
        if (src == null) return new int[0];
        int[] intArray = new int[src.length / 2];
        int intIndex = 0;
        int srcIndex = 0;

        while (srcIndex + 1 < src.length) {
            // Masking with 255 stops a byte of 0x80 or above from sign-extending, so {0x80,0x01}
            // gives 32769 rather than a negative value.
            intArray[intIndex] = (src[srcIndex] & 255) << 8 | src[srcIndex + 1] & 255;
            ++intIndex;
            srcIndex += 2;
        }

        return intArray;
    }

    /**
     * Returns the blob from column 0 of the first row, or null when no row matches; any later rows
     * are ignored.
     */
    private byte[] queryBlob(String table, String column, String where, String[] args) {
        String[] columns = new String[] { column };
        Cursor c = database.query(table, columns, where, args, null, null, null);
        byte[] result = null;

        if (c.moveToNext()) {
            result = c.getBlob(0);
        }

        c.close();
        return result;
    }

    /**
     * Collects column 0 of every row in query order. No arguments are bound, so callers must write
     * any values into the SQL text.
     */
    private List queryStrings(String query, boolean stripLeadingZeros) {
        Cursor c = database.rawQuery(query, null);
        List list = new ArrayList(c.getCount());

        while (c.moveToNext()) {
            String text = c.getString(0);
            if (stripLeadingZeros) {
                text = TextFormatter.stripLeadingZeros(text);
            }

            list.add(text);
        }

        c.close();
        return list;
    }

    /**
     * If no row exists for the route and direction, the null blob becomes an empty id array, which
     * is still passed to the resolver.
     */
    public List getStopsByRoute(int routeId, int directionId) {
        byte[] stopData = this.queryBlob("routestops", "stop_sequence", "route_id=? AND direction=?", new String[] {
                String.valueOf(routeId),
                String.valueOf(directionId)
        });

        int[] stopIds = toIntArray(stopData);
        return stopResolver.getStops(stopIds, true);
    }

    public List getStopsByHeadsign(int headSignId, int direction, int variant) {
        byte[] stopData = this.queryBlob("headsignstops", "stop_sequence", "headsign_id=? AND direction=? and variant=?", new String[] {
                String.valueOf(headSignId),
                String.valueOf(direction),
                String.valueOf(variant)
        });

        int[] stopIds = toIntArray(stopData);
        return stopResolver.getStops(stopIds, true);
    }

    /**
     * Returns the distinct route short names, sorted, from headsigns joined with timetable rows at
     * the stop. The int id is written straight into the SQL.
     */
    public List getHeadsignsForStop(int stopId, boolean stripLeadingZeros) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT route_short_name");
        sb.append(" FROM headsigns NATURAL JOIN timetable");
        sb.append(" WHERE stop_id=").append(String.valueOf(stopId));
        sb.append(" ORDER BY route_short_name");
        return queryStrings(sb.toString(), stripLeadingZeros);
    }

    /**
     * The ids are joined with commas into the IN list, so each element's toString must be valid
     * SQL; [3, 8] gives "IN (3,8)".
     */
    public List getRouteNamesForHeadsigns(List headsignIds, boolean stripLeadingZeros) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT route_short_name");
        sb.append(" FROM headsigns WHERE headsign_id IN (");
        sb.append(TextUtils.join(",", headsignIds));
        sb.append(") ORDER BY route_short_name");
        return queryStrings(sb.toString(), stripLeadingZeros);
    }

    /**
     * Delegates using only the headsign's id.
     */
    public List getStopsForTripInfo(Headsign headsign, int direction, int variant) {
        int headSignId = headsign.getHeadsignId();
        return this.getStopsByHeadsign(headSignId, direction, variant);
    }
}
