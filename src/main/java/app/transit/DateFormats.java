/*
 * Holds shared date formatters and a UTC zone, created once in a static block. The helpers copy a
 * Calendar's instant into a chosen zone, then format or parse ISO-style text such as
 * 2024-01-05T13:00:00Z.
 */
package app.transit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateFormats {
    public static final SimpleDateFormat isoUtcFormat;
    public static final SimpleDateFormat isoLocalFormat;
    public static final TimeZone utcZone;

    static {
        isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        isoLocalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utcZone = TimeZone.getTimeZone("UTC");
        // Only the formatter with the literal 'Z' is set to UTC; the local formatter keeps the JVM
        // default zone.
        isoUtcFormat.setTimeZone(utcZone);
    }

    /**
     * The input calendar is left unchanged: only its millisecond instant is copied into a new
     * Calendar for timeZone, so reading fields from the result gives the wall-clock values in that
     * zone.
     */
    public static Calendar convertToZone(Calendar calendar, TimeZone timeZone) {
        Calendar convertedCalendar = Calendar.getInstance(timeZone);
        convertedCalendar.setTimeInMillis(calendar.getTimeInMillis());
        return convertedCalendar;
    }

    public static String formatLocalIso(Calendar calendar) {
        return isoLocalFormat.format(convertToZone(calendar, TimeZone.getDefault()).getTime());
    }

    /**
     * Negative values go back in time, and add rolls past midnight, so 23:00 UTC plus 2 gives
     * 01:00 on the next day.
     */
    public static Calendar hoursFromNow(int hoursFromNow) {
        Calendar calendar = Calendar.getInstance(utcZone);
        calendar.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        return calendar;
    }

    public static String formatUtcIso(Calendar calendar) {
        return isoUtcFormat.format(convertToZone(calendar, utcZone).getTime());
    }

    /**
     * The text must match the pattern with its literal Z, or ParseException is thrown.
     */
    public static Calendar parseUtcIso(String text) throws ParseException {
        Calendar calendar = Calendar.getInstance(utcZone);
        calendar.setTime(isoUtcFormat.parse(text));
        return calendar;
    }
}
