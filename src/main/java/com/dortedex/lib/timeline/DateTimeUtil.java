/*
 * Formats timeline times as labels in the default locale and time zone. One SimpleDateFormat per
 * pattern is created on first use and kept in a static map. A static flag switches both the
 * interval labels and the center label to weekday names.
 */
package com.dortedex.lib.timeline;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Time labels for the timeline, in local time. Used from the UI thread only.
 */
public final class DateTimeUtil {

    private static final int MINUTE_MILLIS = 60_000;
    /**
     * Keyed by pattern string; only four patterns are ever used, so the map holds at most four
     * formatters.
     */
    private static final Map<String, SimpleDateFormat> FORMATS = new HashMap<>();

    private static boolean weekDayModeEnabled;

    private DateTimeUtil() {
    }

    /**
     * In week-day mode a label that falls on local midnight shows the day's short name instead of
     * 00:00, and the center time carries the day name too.
     */
    public static void setWeekDayModeEnabled(boolean enabled) {
        weekDayModeEnabled = enabled;
    }

    /**
     * Label for a marker at timeMillis when markers are intervalMillis apart: seconds are shown
     * only for intervals below one minute.
     */
    public static String convertToTime(long timeMillis, int intervalMillis) {
        if (weekDayModeEnabled && isLocalMidnight(timeMillis)) {
            return format("EEE", timeMillis);
        }
        return format(intervalMillis < MINUTE_MILLIS ? "HH:mm:ss" : "HH:mm", timeMillis);
    }

    /** Label for the center marker, to the second. */
    public static String convertToCenterTime(long timeMillis) {
        return format(weekDayModeEnabled ? "EEE HH:mm:ss" : "HH:mm:ss", timeMillis);
    }

    private static boolean isLocalMidnight(long timeMillis) {
        long localMillis = timeMillis + TimeZone.getDefault().getOffset(timeMillis);
        // Adding the zone offset makes local midnight a whole multiple of one day. Example: at
        // UTC+1, 23:00 UTC becomes 00:00 local, so the remainder is 0 and the label shows the day
        // name.
        return localMillis % (24L * 60 * MINUTE_MILLIS) == 0;
    }

    private static String format(String pattern, long timeMillis) {
        SimpleDateFormat format = FORMATS.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            FORMATS.put(pattern, format);
        }
        // The zone is set again on each call, so a default zone changed after the formatter was
        // cached still applies.
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(timeMillis));
    }
}
