/*
 * Reads and writes timeline event rows through the Android content resolver at
 * TimelineContract.EVENT, and wraps each row in an EventDb tied to the TimeboxDb it was queried
 * with. Static lookups build a selection string and its arguments, then run the query while
 * holding the shared LOCK. They pass the cursor to getEvents, which turns rows back into objects
 * and closes the cursor. Writes go the other way through toContentValues, which uses the same
 * column names that getEvents reads. Instances also convert to a UiEvent for display, order
 * themselves by start time and compare by every stored field.
 */
package com.dortedex.lib.timeline;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;
import com.dortedex.lib.timeline.content.UiEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class EventDb implements Comparable<EventDb> {

    /**
     * One process-wide monitor shared by the query and insert methods, so their provider calls
     * never interleave. getEvents takes no lock itself and relies on its callers holding this one.
     */
    private static final Object LOCK = new Object();

    /**
     * Half-width of the window around the timebox start that isStartTimeTruncated tests against.
     */
    private static final int TRUNCATE_MARGIN_MILLIS = 3000;

    private String id;
    /**
     * getLengthMillis measures the original pair. Queries filter on the start/end pair, toUiEvent
     * exposes it and the setters adjust it, so the two pairs can drift apart after construction.
     */
    private long originalStartTimeMillis;
    private long originalEndTimeMillis;
    private long startTimeMillis;
    private long endTimeMillis;
    private TimeboxDb timeboxDb;
    private UiEventType uiEventType;
    private String metadata = "";
    private int width;
    private int height;
    private int frameRate;

    public EventDb(String id, long originalStartTimeMillis, long originalEndTimeMillis, long startTimeMillis, long endTimeMillis, UiEventType uiEventType, TimeboxDb timeboxDb, String metadata, int width, int height, int frameRate) {
        this.timeboxDb = timeboxDb;
        this.id = id;
        this.originalStartTimeMillis = originalStartTimeMillis;
        this.originalEndTimeMillis = originalEndTimeMillis;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.uiEventType = uiEventType;
        this.metadata = metadata;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public EventDb(String id, long originalStartTimeMillis, long originalEndTimeMillis,
                   long startTimeMillis, long endTimeMillis, UiEventType uiEventType, TimeboxDb timeboxDb, int width, int height, int frameRate) {
        this(id, originalStartTimeMillis, originalEndTimeMillis, startTimeMillis, endTimeMillis, uiEventType, timeboxDb, "", width, height, frameRate);
    }

    /**
     * Parses the four RFC 3339 timestamps through toMillis, so a null string becomes -1 and an
     * empty one becomes the current time. Metadata defaults to empty through the delegated
     * constructor.
     */
    public EventDb(TimeboxDb timeboxDb, String eventId, String originalStartTime,
                   String originalEndTime, String startTime, String endTime, UiEventType uiEventType, int width, int height, int frameRate) {
        this(eventId, toMillis(originalStartTime), toMillis(originalEndTime), toMillis(startTime), toMillis(endTime), uiEventType, timeboxDb, width, height, frameRate);
    }

    public void setOriginalStartTimeMillis(long originalStartTimeMillis) {
        this.originalStartTimeMillis = originalStartTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    public String getId() {
        return id;
    }

    public UiEventType getUiEventType() {
        return uiEventType;
    }

    public int getTimeboxId() {
        return timeboxDb.getId();
    }

    public TimeboxDb getTimeboxDb() {
        return timeboxDb;
    }

    public String getMetadata() {
        return metadata;
    }

    public long getOriginalStartTimeMillis() {
        return originalStartTimeMillis;
    }

    public long getOriginalEndTimeMillis() {
        return originalEndTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getFrameRate() { return frameRate; }

    /**
     * Uses the original bounds, so calls to setStartTimeMillis or setEndTimeMillis never change
     * the reported length.
     */
    public long getLengthMillis() {
        return originalEndTimeMillis - originalStartTimeMillis;
    }


    /**
     * Returns every event row of the timebox in provider order, or an empty list (not null) when
     * none match.
     */
    public static List<EventDb> getAll(TimeboxDb timeboxDb) {
        synchronized (LOCK) {
            String selection = "timebox_id = ?";
            String[] selArgs = {Integer.toString(timeboxDb.getId())};
            Cursor c = ContextInfo.getContext().getContentResolver().query(TimelineContract.EVENT.getContentUri(),
                    null,
                    selection,
                    selArgs,
                    null);
            return getEvents(c, timeboxDb);
        }
    }

    /**
     * Matches events whose start/end range contains the instant, inclusive at both ends. With time
     * 5000, an event spanning 5000..8000 and one spanning 1000..5000 both qualify.
     */
    public static List<EventDb> getAll(long timeInMillis, TimeboxDb timeboxDb) {
        synchronized (LOCK) {
            String selection = "start_time <= ? AND end_time >= ? AND timebox_id = ? ";
            String[] selArgs = {Long.toString(timeInMillis),
                    Long.toString(timeInMillis),
                    Long.toString(timeboxDb.getId())};
            Cursor c = ContextInfo.getContext().getContentResolver().query(TimelineContract.EVENT.getContentUri(),
                    null,
                    selection,
                    selArgs,
                    null);
            return getEvents(c, timeboxDb);
        }
    }

    /**
     * Collects events from every timebox of this serial number and video source whose start-time
     * key TimelineUtil finds for the range. An event that spans two timeboxes appears once per
     * timebox, with the same id each time.
     */
    static List<EventDb> getAllEventsBetween(long startTimeMillis, long endTimeMillis, String serialNumber, int videoSourceId) {
        Set<Long> startTimeKeys = TimelineUtil.findTimeboxStartTimeKeys(startTimeMillis, endTimeMillis, endTimeMillis);
        List<TimeboxDb> timeboxDbs = TimeboxDb.get(startTimeKeys, serialNumber, videoSourceId);
        List<EventDb> eventsBetween = new ArrayList<>();
        for (TimeboxDb timeboxDb : timeboxDbs) {
            List<EventDb> eventsInInterval = getAllInInterval(startTimeMillis, endTimeMillis, timeboxDb);
            // getAllInInterval signals an empty result with null rather than an empty list, so
            // this check keeps null out of addAll.
            if (eventsInInterval != null) {
                eventsBetween.addAll(eventsInInterval);
            }
        }
        AxisLog.d("Found + " + eventsBetween.size() + " events between " + startTimeMillis + " and " + endTimeMillis);
        return eventsBetween;
    }

    /**
     * Inserts all events in one bulkInsert call and returns the number of rows the provider
     * reports as created. An empty list still makes the call, with an empty array.
     */
    public static int save(List<EventDb> events) {
        synchronized (LOCK) {
            List<ContentValues> valuesList = new ArrayList<>();

            for (EventDb event : events) {
                valuesList.add(event.toContentValues());
            }
            ContentValues[] contentArray = valuesList.toArray(new ContentValues[0]);
            return ContextInfo.getContext().getContentResolver().bulkInsert(TimelineContract.EVENT.getContentUri(), contentArray);
        }
    }

    public static List<EventDb> getAllInInterval(long startTimeMillis, long stopTimeMillis, TimeboxDb timeboxDb) {
        synchronized (LOCK) {
            List<EventDb> matchingEvents = new ArrayList<>();

            // Get all events that overlap the given interval.
            String selection = "NOT (start_time < ? AND end_time < ? ) " +
                    "AND NOT (start_time > ? AND end_time > ? ) " +
                    "AND timebox_id = ? ";

            // The two NOT clauses drop events lying wholly before the start or wholly after the
            // stop. For an interval of 100..200, an event at 50..150 is kept, one at 50..90 is
            // dropped as entirely earlier and one at 210..300 as entirely later. An event that
            // only touches the interval, such as 50..100, is kept because the comparisons are
            // strict.
            String[] selArgs = {Long.toString(startTimeMillis), Long.toString(startTimeMillis),
                    Long.toString(stopTimeMillis), Long.toString(stopTimeMillis), Long.toString(timeboxDb.getId())};
            Cursor c = ContextInfo.getContext().getContentResolver().query(TimelineContract.EVENT.getContentUri(),
                    null,
                    selection,
                    selArgs,
                    null);
            matchingEvents = getEvents(c, timeboxDb);

            // Unlike the other lookups, this one returns null on an empty match, so callers must
            // check for it.
            if (matchingEvents.size() == 0) {
                AxisLog.v("No events found for time:" + LogFormat.millisToString(startTimeMillis));
                return null;
            }
            return matchingEvents;
        }
    }


    /**
     * Finds the earliest event in the timebox that starts at or after the selected time. It
     * queries the limit-one URI in ascending start_time order and takes the first row, returning
     * null when no event starts that late.
     */
    public static EventDb getFirst(TimeboxDb timeboxDb, long selectedtime) {
        synchronized (LOCK) {
            String selection = "timebox_id = ? AND start_time >= ? ";
            String[] selArgs = {Integer.toString(timeboxDb.getId()), Long.toString(selectedtime)};
            String orderBy = "start_time ASC";
            Cursor c = ContextInfo.getContext().getContentResolver().query(TimelineContract.EVENT.getContentUriLimitOne(),
                    null,
                    selection,
                    selArgs,
                    orderBy);
            List<EventDb> events = getEvents(c, timeboxDb);
            if (events.isEmpty()) {
                return null;
            }
            return events.get(0);
        }

    }

    public boolean save() {
        synchronized (LOCK) {
            Uri u = ContextInfo.getContext().getContentResolver().insert(TimelineContract.EVENT.getContentUri(), toContentValues());
            // ContentResolver.insert yields null when the provider did not insert the row; that
            // case is logged and reported as false.
            if (u == null) {
                AxisLog.e("Falied to insert event to content provider.");
                return false;
            }
            return true;
        }
    }


    /**
     * Builds one EventDb per cursor row and attaches the given timebox instead of reading it from
     * the row. A null or empty cursor gives an empty list, and a non-null cursor is closed after
     * reading.
     */
    private static List<EventDb> getEvents(Cursor c, TimeboxDb timeboxDb) {
        List<EventDb> events = new ArrayList<>();
        if (c != null && c.moveToFirst()) {
            do {
                String id = c.getString(c.getColumnIndex("id"));
                long originalStartTime = c.getLong(c.getColumnIndex("original_start_time"));
                long originalEndTime = c.getLong(c.getColumnIndex("original_end_time"));
                long startTime = c.getLong(c.getColumnIndex("start_time"));
                long endTime = c.getLong(c.getColumnIndex("end_time"));
                // Enum.valueOf throws IllegalArgumentException when the stored ui_type text names
                // no constant.
                UiEventType uiEventType = UiEventType.valueOf(c.getString(c.getColumnIndex("ui_type")));
                String metadata = c.getString(c.getColumnIndex("metadata"));
                int width = c.getInt(c.getColumnIndex("width"));
                int height = c.getInt(c.getColumnIndex("height"));
                int frameRate = c.getInt(c.getColumnIndex("frame_rate"));

                events.add(new EventDb(id, originalStartTime, originalEndTime, startTime, endTime, uiEventType, timeboxDb, metadata, width, height, frameRate));
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return events;
    }

    public UiEvent toUiEvent() {
        return new UiEvent(uiEventType, startTimeMillis, endTimeMillis, id);
    }

    public boolean isStartTimeTruncated() {
        AxisLog.v("timeboxDb start=" + LogFormat.millisToString(timeboxDb.getStartTimeMillis()) + ", event start="
                + LogFormat.millisToString(getStartTimeMillis()));

        // True when the event start lies strictly within 3000 ms either side of the timebox start.
        // With a timebox start of 10000, event starts of 7001 and 12999 count, while 7000 and
        // 13000 do not.
        return timeboxDb.getStartTimeMillis() - TRUNCATE_MARGIN_MILLIS < startTimeMillis &&
                startTimeMillis < timeboxDb.getStartTimeMillis() + TRUNCATE_MARGIN_MILLIS;
    }

    /**
     * Null maps to -1 and an empty string to the current clock time. Any other text goes to
     * TimelineUtil.parse3339Date.
     */
    public static long toMillis(String timestamp) {
        if (timestamp == null) {
            return -1;
        }
        if (timestamp.isEmpty()) {
            return System.currentTimeMillis();
        }
        return TimelineUtil.parse3339Date(timestamp).getTime();
    }

    /**
     * These column names must match the ones getEvents reads back, or rows will not round-trip.
     */
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("timebox_id", timeboxDb.getId());
        values.put("original_start_time", originalStartTimeMillis);
        values.put("original_end_time", originalEndTimeMillis);
        values.put("start_time", startTimeMillis);
        values.put("end_time", endTimeMillis);
        values.put("ui_type", uiEventType.toString());
        values.put("metadata", metadata);
        values.put("width", width);
        values.put("height", height);
        values.put("frame_rate", frameRate);

        return values;
    }

    @Override
    public int compareTo(EventDb other) {
        // Compares the other start time against this one, so sorting puts later starts first: an
        // event starting at 5000 sorts before one starting at 2000. Equal starts compare as 0 even
        // when other fields differ.
        return Long.valueOf(other.startTimeMillis).compareTo(startTimeMillis);
    }

    @Override
    public String toString() {
        return "EventDb{" +
                "id='" + id + '\'' +
                ", originalStartTimeMillis=" + originalStartTimeMillis +
                ", originalEndTimeMillis=" + originalEndTimeMillis +
                ", startTimeMillis=" + startTimeMillis +
                ", endTimeMillis=" + endTimeMillis +
                ", timeboxDb=" + timeboxDb +
                ", uiEventType=" + uiEventType +
                ", metadata='" + metadata + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", frameRate=" + frameRate +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EventDb eventDb = (EventDb) o;
        // Every field takes part, including the timebox and both time pairs. These are the same
        // fields hashed in hashCode, so equal events share a hash.
        return originalStartTimeMillis == eventDb.originalStartTimeMillis &&
                originalEndTimeMillis == eventDb.originalEndTimeMillis &&
                startTimeMillis == eventDb.startTimeMillis &&
                endTimeMillis == eventDb.endTimeMillis &&
                width == eventDb.width &&
                height == eventDb.height &&
                frameRate == eventDb.frameRate &&
                Objects.equals(id, eventDb.id) &&
                Objects.equals(timeboxDb, eventDb.timeboxDb) &&
                uiEventType == eventDb.uiEventType &&
                Objects.equals(metadata, eventDb.metadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, originalStartTimeMillis, originalEndTimeMillis, startTimeMillis, endTimeMillis, timeboxDb, uiEventType, metadata, width, height, frameRate);
    }
}
