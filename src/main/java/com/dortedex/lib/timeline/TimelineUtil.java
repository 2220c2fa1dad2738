/*
 * Maps times to timebox keys, parses RFC 3339 timestamps, and answers event queries over the
 * cached data. Each span query first computes the timebox start keys that cover the span, loads
 * those timeboxes from the cache, and collects their events with EventDb. getNextEventsInSpan
 * keeps one entry per event id, because a single event can be stored in several timeboxes.
 */
package com.dortedex.lib.timeline;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Event look-ups over the cached timeboxes (TimeboxDb) and their events (EventDb). Timeboxes are
 * TIMEBOX_INTERVAL_MILLIS long and start at multiples of it since the epoch. Blocking: call off the
 * main thread.
 */
public final class TimelineUtil {

    /** 4 hours, the same interval TimelineView uses. */
    public static final long TIMEBOX_INTERVAL_MILLIS = 4 * 60 * 60 * 1000;

    /**
     * Groups 1 to 6 are the date and time fields, 7 is the optional fraction, 8 the whole zone, 9
     * the offset sign, and 10 and 11 the offset hours and minutes, with an optional colon.
     */
    private static final Pattern RFC_3339 = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})[Tt ](\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?([Zz]|([+-])(\\d{2}):?(\\d{2}))");

    private TimelineUtil() {
    }

    /**
     * Start times, ascending, of the timeboxes that overlap [startTimeMillis, endTimeMillis], not
     * counting any that start after latestTimeMillis.
     */
    public static Set<Long> findTimeboxStartTimeKeys(long startTimeMillis, long endTimeMillis, long latestTimeMillis) {
        Set<Long> keys = new TreeSet<>();
        long last = Math.min(endTimeMillis, latestTimeMillis);
        // An empty set is returned when the start lies after the smaller of end and latest.
        if (startTimeMillis > last) {
            return keys;
        }
        // Example: start 05:00 and end 13:00 UTC give a first key of 04:00, followed by 08:00 and
        // 12:00.
        for (long key = timeboxStart(startTimeMillis); key <= last; key += TIMEBOX_INTERVAL_MILLIS) {
            keys.add(key);
        }
        return keys;
    }

    /** Start of the timebox that holds timeMillis. */
    public static long timeboxStart(long timeMillis) {
        // floorDiv rounds negative times down: -1 ms maps to -14,400,000, not 0.
        return Math.floorDiv(timeMillis, TIMEBOX_INTERVAL_MILLIS) * TIMEBOX_INTERVAL_MILLIS;
    }

    /**
     * Parses an RFC 3339 date-time such as 2020-01-31T12:00:00.250Z or 2020-01-31T13:00:00+01:00.
     *
     * @throws IllegalArgumentException if the text is not one
     */
    public static Date parse3339Date(String text) {
        Matcher m = RFC_3339.matcher(text.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Not an RFC 3339 date: " + text);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clearing the calendar zeroes the milliseconds and every other field, so no part of the
        // current time leaks into the result.
        calendar.clear();
        // The month is reduced by one because Calendar months start at 0.
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        long millis = calendar.getTimeInMillis();
        if (m.group(7) != null) {
            // The fraction is padded and cut to three digits: ".5" gives 500 ms, ".250" gives 250,
            // and ".123456" is cut to 123 without rounding.
            millis += Integer.parseInt((m.group(7) + "00").substring(0, 3));
        }
        if (m.group(9) != null) {
            long offsetMillis = (Integer.parseInt(m.group(10)) * 60L + Integer.parseInt(m.group(11))) * 60_000L;
            // Subtracting the offset turns local time into UTC: 13:00+01:00 gives 12:00Z, and a
            // negative offset adds instead.
            millis -= "+".equals(m.group(9)) ? offsetMillis : -offsetMillis;
        }
        return new Date(millis);
    }

    /** Events whose span holds timeMillis, sorted by comparator. */
    public static List<EventDb> getCurrentEvents(long timeMillis, String serialNumber, int videoSourceId,
                                                 Comparator<EventDb> comparator) {
        // Only the one timebox that holds timeMillis is read.
        TimeboxDb timeboxDb = TimeboxDb.get(timeMillis, serialNumber, videoSourceId);
        if (timeboxDb == null) {
            return new ArrayList<>();
        }
        List<EventDb> events = EventDb.getAll(timeMillis, timeboxDb);
        Collections.sort(events, comparator);
        return events;
    }

    /**
     * Events overlapping [startTimeMillis, stopTimeMillis], one per event id (the part stored in
     * the earliest timebox), sorted by comparator. With hardStartLimit only events that really
     * begin at or after startTimeMillis are taken.
     */
    public static List<EventDb> getNextEventsInSpan(long startTimeMillis, long stopTimeMillis, boolean hardStartLimit,
                                                    String serialNumber, int videoSourceId,
                                                    Comparator<EventDb> comparator) {
        // Keyed by event id; when the same id comes from several timeboxes, the copy with the
        // smaller getStartTimeMillis wins.
        Map<String, EventDb> byId = new LinkedHashMap<>();
        for (EventDb event : getEventsInSpan(startTimeMillis, stopTimeMillis, serialNumber, videoSourceId)) {
            // This test uses getOriginalStartTimeMillis, while the choice between copies below
            // uses getStartTimeMillis.
            if (hardStartLimit && event.getOriginalStartTimeMillis() < startTimeMillis) {
                continue;
            }
            EventDb known = byId.get(event.getId());
            if (known == null || event.getStartTimeMillis() < known.getStartTimeMillis()) {
                byId.put(event.getId(), event);
            }
        }
        List<EventDb> events = new ArrayList<>(byId.values());
        Collections.sort(events, comparator);
        return events;
    }

    /** The event with the earliest start in [startTimeMillis, stopTimeMillis], or null. */
    public static EventDb findFirstEventWithStartTimeInSpan(long startTimeMillis, long stopTimeMillis,
                                                            String serialNumber, int videoSourceId) {
        Set<Long> keys = findTimeboxStartTimeKeys(startTimeMillis, stopTimeMillis, stopTimeMillis);
        // The first event found is returned, in the order TimeboxDb.get lists the timeboxes.
        for (TimeboxDb timeboxDb : TimeboxDb.get(keys, serialNumber, videoSourceId)) {
            EventDb event = EventDb.getFirst(timeboxDb, startTimeMillis);
            // getFirst is limited only by the start, so the upper bound is checked here.
            if (event != null && event.getStartTimeMillis() <= stopTimeMillis) {
                return event;
            }
        }
        return null;
    }

    /** The first, by comparator, of the events overlapping [minTimeMillis, maxTimeMillis], or null. */
    public static EventDb getBestEventMatchInSpan(long minTimeMillis, long maxTimeMillis, String serialNumber,
                                                  int videoSourceId, Comparator<EventDb> comparator) {
        List<EventDb> events = getEventsInSpan(minTimeMillis, maxTimeMillis, serialNumber, videoSourceId);
        // The empty check comes first, because Collections.min throws on an empty list.
        return events.isEmpty() ? null : Collections.min(events, comparator);
    }

    private static List<EventDb> getEventsInSpan(long startTimeMillis, long stopTimeMillis, String serialNumber,
                                                 int videoSourceId) {
        List<EventDb> events = new ArrayList<>();
        Set<Long> keys = findTimeboxStartTimeKeys(startTimeMillis, stopTimeMillis, stopTimeMillis);
        for (TimeboxDb timeboxDb : TimeboxDb.get(keys, serialNumber, videoSourceId)) {
            List<EventDb> inTimebox = EventDb.getAllInInterval(startTimeMillis, stopTimeMillis, timeboxDb);
            // A null result from a timebox counts as no events.
            if (inTimebox != null) {
                events.addAll(inTimebox);
            }
        }
        return events;
    }
}
