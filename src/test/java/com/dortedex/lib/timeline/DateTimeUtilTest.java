package com.dortedex.lib.timeline;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtilTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        DateTimeUtil.setWeekDayModeEnabled(false);
    }

    @Test
    public void labelsShowSecondsOnlyBelowOneMinuteAndDayNamesAtMidnight() {
        Locale.setDefault(Locale.US);
        long afternoon = local(2024, Calendar.JANUARY, 1, 12, 34, 56);
        long midnight = local(2024, Calendar.JANUARY, 1, 0, 0, 0); // a Monday
        DateTimeUtil.setWeekDayModeEnabled(false);
        assertEquals("12:34:56", DateTimeUtil.convertToTime(afternoon, 30_000));
        assertEquals("12:34", DateTimeUtil.convertToTime(afternoon, 60_000));
        assertEquals("00:00", DateTimeUtil.convertToTime(midnight, 3_600_000));
        DateTimeUtil.setWeekDayModeEnabled(true);
        assertEquals("Mon", DateTimeUtil.convertToTime(midnight, 3_600_000));
        assertEquals("12:34", DateTimeUtil.convertToTime(afternoon, 60_000));
        assertEquals("Mon 12:34:56", DateTimeUtil.convertToCenterTime(afternoon));
    }

    private static long local(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }
}
