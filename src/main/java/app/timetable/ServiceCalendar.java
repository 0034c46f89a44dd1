/*
 * Holds a service id, a seven-bit day mask, and start and end dates parsed from yyyy-MM-dd text.
 * describeDays turns a mask into text in three steps: fixed string resources first, then a single
 * full weekday name, and otherwise a list of short day names in which runs of consecutive days
 * collapse to ranges.
 */
package app.timetable;

import ca.zenvitix.mobile.android.R;
import android.content.res.Resources;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ServiceCalendar {
    private int serviceId;
    private byte days;
    private Calendar startDate;
    private Calendar endDate;

    public ServiceCalendar(int serviceId, String startDate, String endDate, byte days) {
        this.serviceId = serviceId;
        this.days = days;
        // Dates use the US-locale yyyy-MM-dd pattern. If parsing throws, the stack trace is
        // printed and any date not yet set keeps the current time from Calendar.getInstance().
        DateFormat df = createDateFormat();
        try {
            this.startDate = Calendar.getInstance();
            this.endDate = Calendar.getInstance();
            this.startDate.setTime(df.parse(startDate));
            this.endDate.setTime(df.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static String describeDays(Resources resources, byte days) {
        // string resources for the common day sets
        int repl = -1;
        // 0b00011111 is Monday to Friday and 0b01100000 is Saturday with Sunday. Any other mask
        // falls through with repl still -1.
        switch (days) {
            case 0:
                repl = R.string.service_no_days;
                break;
            case 0b01111111:
                repl = R.string.service_all_days;
                break;
            case 0b00011111:
                repl = R.string.weekdays;
                break;
            case 0b01100000:
                repl = R.string.service_weekends;
                break;
        }
        if (repl != -1)
            return resources.getString(repl);
        DateFormatSymbols dfs = new DateFormatSymbols();
        // weekdayIndex is nonzero only when exactly one bit is set, so a lone day such as 8
        // returns the full locale name for Thursday.
        int singleDayIdx = weekdayIndex(days);
        if (singleDayIdx != 0)
            return dfs.getWeekdays()[singleDayIdx];
        StringBuilder sb = new StringBuilder();
        String[] shortNames = dfs.getShortWeekdays();
        byte mask = 1;
        int previousConsecutiveDayCount = 0;
        // For days 29 (Mon, Wed, Thu, Fri) the loop emits "Mon", skips Tue, starts ", Wed", and
        // closes that run with "-Fri" when Sat breaks it, giving "Mon, Wed-Fri".
        for (int i = 0; i < 7; i++) {
            boolean hasDay = (days & mask) > 0;
            boolean startsNewRun = hasDay && previousConsecutiveDayCount == 0;
            boolean breaksRun = !hasDay && previousConsecutiveDayCount > 0;
            // A run still open at Sunday is closed here, since no later day can break it. Fri, Sat
            // and Sun give "Fri-Sun".
            boolean isLastDayWithDay = hasDay && previousConsecutiveDayCount > 0 && i == 6;

            if (isLastDayWithDay) {
                sb.append("-");
                sb.append(shortNames[weekdayIndex(mask)]);
            } else {
                // A run of one day needs no range end. Longer runs end with the day before the
                // current mask, which is mask >> 1.
                if (breaksRun && previousConsecutiveDayCount > 1) {
                    int lastDay = mask >> 1;
                    sb.append("-");
                    sb.append(shortNames[weekdayIndex(lastDay)]);
                } else {
                    if (startsNewRun) {
                        if (sb.length() > 0)
                            sb.append(", ");
                        sb.append(shortNames[weekdayIndex(mask)]);
                    }
                }
            }
            previousConsecutiveDayCount = hasDay ? previousConsecutiveDayCount + 1 : 0;
            mask <<= 1;
        }

        return sb.toString();
    }

    public static SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    // Maps a single day bit (Monday = 1 ... Sunday = 64) to a Calendar weekday index, 0 otherwise
    private static int weekdayIndex(int oneDay) {
        switch (oneDay) {
            case 1:
                return Calendar.MONDAY;
            case 2:
                return Calendar.TUESDAY;
            case 4:
                return Calendar.WEDNESDAY;
            case 8:
                return Calendar.THURSDAY;
            case 16:
                return Calendar.FRIDAY;
            case 32:
                return Calendar.SATURDAY;
            case 64:
                return Calendar.SUNDAY;
        }
        return 0;
    }

    public byte getDays() {
        return days;
    }
}
