/*
 * Builds a styled one-line description of a route from its ordered stops. The origin and
 * destination are the first and last stop names with bay notes removed. The via list comes from
 * cleanStopNames, which runs every stop name, including the first and last, through
 * extractStopName and drops empty results and consecutive repeats. The list is joined in English
 * style with the localized "and", placed into the route_summary_format resource, and then run
 * through Html.fromHtml.
 */
package app.transit;

import ca.zenvitix.mobile.android.R;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import app.timetable.Stop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class StopSummaries {
    public static final Pattern separatorPattern = Pattern.compile(" (FS|NS|AT|at|@) ");
    /**
     * A trailing Ave or St is removed unless a digit, an optional capital letter and a space come
     * just before it. So "Main St" becomes "Main", but "4 Ave" and "4A Ave" stay as they are.
     */
    public static final Pattern directionWordPattern = Pattern.compile("[EWNS]B|(East|West|North|South)bound| ([EWNS]|NW|NE|SW|SE) | (?<!\\d[A-Z]?\\s)(Ave$|St$)");
    public static final Pattern bayNotePattern = Pattern.compile("( Bay \\d+\\w?)|( Unloading Only)");

    public static Spanned buildRouteSummary(Context context, List stops) {
        int stopCount = stops.size();

        // With fewer than two stops there is no origin and destination pair, so the summary is
        // empty.
        if (stopCount < 2) {
            return new SpannedString("");
        }

        Stop firstStop = (Stop) stops.get(0);
        Stop lastStop = (Stop) stops.get(stopCount - 1);
        List viaNames = cleanStopNames(stops);
        int total = viaNames.size();
        int last = total - 1;
        String viaText;

        // Examples with three or more names: ["A", "B", "C"] gives "A, B, and_via C" after the
        // join. Two names give "A and_via B", with no comma.
        if (total == 0) {
            viaText = context.getString(R.string.none_via);
        } else if (total == 1) {
            viaText = (String) viaNames.get(0);
        } else if (total == 2) {
            viaText = (String) viaNames.get(0) + " " + context.getString(R.string.and_via) + " " + (String) viaNames.get(1);
        } else {
            StringBuilder text = new StringBuilder();
            text.append(TextUtils.join(", ", viaNames.subList(0, last)));
            text.append(", ");
            text.append(context.getString(R.string.and_via));
            text.append(" ");
            text.append((String) viaNames.get(last));
            viaText = text.toString();
        }

        // The endpoints keep their full stop names, with only bay notes removed; they are not cut
        // at the separator like the via names.
        String origin = stripBayNotes(firstStop.getName());
        String destination = stripBayNotes(lastStop.getName());

        return Html.fromHtml(String.format(context.getString(R.string.route_summary_format), origin, destination, viaText));
    }

    public static List cleanStopNames(List stops) {
        List result = new ArrayList();
        String previousName = "";

        for (Iterator iterator = stops.iterator(); iterator.hasNext(); ) {
            Stop stop = (Stop) iterator.next();
            String stopName = extractStopName(stop.getName());

            // Skip stops without a cross street and repeats of the previous one
            if (stopName.length() == 0 || stopName.equals(previousName)) {
                continue;
            }

            result.add(stopName);
            // previousName changes only when a name is kept, so only back-to-back duplicates are
            // dropped: A, A, B, A gives A, B, A.
            previousName = stopName;
        }

        return result;
    }

    public static String extractStopName(String transitName) {
        // "Main St at 4 Ave" splits into ["Main St", "4 Ave"] and returns "Main". A name with no
        // separator returns "", and cleanStopNames then skips it.
        String[] parts = separatorPattern.split(transitName);

        if (parts.length > 1) {
            return directionWordPattern.matcher(parts[0]).replaceAll("");
        } else {
            return "";
        }
    }

    /**
     * Example: "Exchange Bay 3" becomes "Exchange", and a trailing " Unloading Only" is removed
     * the same way.
     */
    public static String stripBayNotes(String name) {
        return bayNotePattern.matcher(name).replaceAll("");
    }
}
