/*
 * Formatting helpers for log text only; the output is not meant to be parsed back.
 */
package com.dortedex.lib.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Readable forms of values for log messages.
 */
public final class LogFormat {

    private LogFormat() {
    }

    /** Local time with milliseconds and the raw value, e.g. "2020-01-31 13:00:00.250 (1580472000250)". */
    public static String millisToString(long millis) {
        // A new SimpleDateFormat is made on every call, since that class is not thread-safe.
        // Locale.ROOT keeps the digits ASCII, and the default time zone gives the local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date(millis))
                + " (" + millis + ")";
    }
}
