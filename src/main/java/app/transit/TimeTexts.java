/*
 * Turns a timestamp into a short relative phrase: the "now" string within a minute, otherwise the
 * platform's relative span text with "Yesterday" lower-cased.
 */
package app.transit;

import ca.zenvitix.mobile.android.R;
import android.content.Context;
import android.text.format.DateUtils;

public abstract class TimeTexts {
    public static String lowercaseYesterday(String text) {
        return text.replace("Yesterday", "yesterday");
    }

    public static CharSequence relativeTime(Context context, long when, long now) {
        // Anything up to one minute in the past, and every future time, since the difference is
        // then negative, yields the "now" string.
        if (now - when <= DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.time_now);
        }

        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(when, now,
                DateUtils.MINUTE_IN_MILLIS).toString();

        return lowercaseYesterday((String) relativeTime);
    }
}
