/*
 * Builds deep-link URIs under one fixed base, with a path segment for the kind of item and one for
 * its id, and also builds an explicit intent for an activity's class.
 */
package app.transit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class TransitLinks {
    public static final Uri baseUri = Uri.parse("http://links.example");

    /**
     * For example, route 99 appends the segments "route" and "99" to the base URI.
     */
    public static Uri routeUri(int routeId) {
        return baseUri.buildUpon()
                .appendPath("route")
                .appendPath(String.valueOf(routeId))
                .build();
    }

    /**
     * The intent targets the runtime class of the given activity, created from context, and
     * carries the fixed action set below.
     */
    public static Intent intentFor(Context context, Activity activity) {
        Intent intent = new Intent(context, activity.getClass());

        intent.setAction("INA");

        return intent;
    }

    public static Uri seabusUri(int seabusId) {
        return baseUri.buildUpon()
                .appendPath("seabus")
                .appendPath(String.valueOf(seabusId))
                .build();
    }

    /**
     * The string id is appended as a path segment, which Uri.Builder encodes.
     */
    public static Uri skytrainUri(String skytrainId) {
        return baseUri.buildUpon()
                .appendPath("skytrain")
                .appendPath(skytrainId)
                .build();
    }

    public static Uri stopUri(int stopId) {
        return baseUri.buildUpon()
                .appendPath("stop")
                .appendPath(String.valueOf(stopId))
                .build();
    }
}
