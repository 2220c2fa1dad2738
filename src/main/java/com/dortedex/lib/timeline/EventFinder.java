/*
 * Looks up timeline events for one serial number and video source on background AsyncTasks, then
 * hands each result to an EventFinderListener. Each async method captures its arguments, runs a
 * synchronous search in doInBackground and calls one listener method in onPostExecute. The
 * playback search first tries a narrow start-time window. If that finds nothing, it takes the
 * first event in the wider span and re-selects the best match around it, using the injected
 * comparator. Filters are sets of event types to exclude, and export results are merged so each
 * event id appears once.
 */
package com.dortedex.lib.timeline;

import android.os.AsyncTask;

import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class EventFinder {

    /**
     * An empty exclusion set; passing it keeps every event, because filtering is skipped when the
     * filter is empty.
     */
    static final Set<UiEventType> NO_FILTER = new HashSet<>();

    /**
     * Callbacks are invoked from onPostExecute, so they run on the main thread. The single-event
     * callbacks can receive null when nothing is found.
     */
    interface EventFinderListener {

        void onEventToPlayFound(EventDb event);

        void onScrubEventFound(EventDb event);

        void onPlaylistFound(List<EventDb> playlist);

        void onEventsToExportFound(List<EventDb> events);

    }

    private String serialNumber;
    private int videoSourceId;
    private Comparator<EventDb> comparator;

    EventFinder(String serialNumber, int videoSourceId, Comparator<EventDb> eventComparator) {
        this.serialNumber = serialNumber;
        this.videoSourceId = videoSourceId;
        this.comparator = eventComparator;
    }

    void findNextEventToPlayAsync(final long startTimeMillis, final long endTimeMillis, final long marginInMillis,
                                  final boolean onlyPositiveMargin, final EventFinderListener listener) {
        // Creates a fresh task per call; the search runs off the main thread, and only the result
        // reaches the listener.
        new AsyncTask<Void, Void, EventDb>() {
            @Override
            protected EventDb doInBackground(Void... params) {
                return findNextEventToPlay(startTimeMillis, endTimeMillis, marginInMillis, onlyPositiveMargin);
            }

            @Override
            protected void onPostExecute(EventDb event) {
                listener.onEventToPlayFound(event);
            }
        }.execute();
    }

    void findScrubEventFilteredAsync(final long startTimeMillis, final Set<UiEventType> filter,
                                     final EventFinderListener listener) {
        new AsyncTask<Void, Void, EventDb>() {
            @Override
            protected EventDb doInBackground(Void... params) {
                List<EventDb> filteredEvents = TimelineUtil.getCurrentEvents(startTimeMillis, serialNumber, videoSourceId, comparator);
                // Types in the filter are removed, and an empty filter means no filtering. The
                // first remaining event, in the order getCurrentEvents returns, is reported.
                if(!filter.isEmpty()) {
                    filteredEvents = filterEvents(filteredEvents, filter);
                }
                if(filteredEvents.isEmpty()) {
                    return null;
                }
                return filterEvents(filteredEvents, filter).get(0);
            }

            @Override
            protected void onPostExecute(EventDb event) {
                listener.onScrubEventFound(event);
            }
        }.execute();
    }

    void findPlaylistFilteredAsync(final long startTimeMillis, final long stopTimeMillis,
                                   final boolean hardStartLimit, final Set<UiEventType> filter,
                                   final EventFinderListener listener) {
        new AsyncTask<Void, Void, List<EventDb>>() {
            @Override
            protected List<EventDb> doInBackground(Void... params) {
                List<EventDb> events = TimelineUtil.getNextEventsInSpan(startTimeMillis, stopTimeMillis,
                        hardStartLimit, serialNumber, videoSourceId, comparator);

                if(!filter.isEmpty()) {
                    events = filterEvents(events, filter);
                }
                return events;
            }

            @Override
            protected void onPostExecute(List<EventDb> playlist) {
                listener.onPlaylistFound(playlist);
            }
        }.execute();
    }

    void findExportEventsAsync(final long startTimeMillis, final long endTimeMillis, final EventFinderListener listener) {
        new AsyncTask<Void, Void, List<EventDb>>() {
            @Override
            protected List<EventDb> doInBackground(Void... params) {
                return findExportEvents(startTimeMillis, endTimeMillis);
            }

            @Override
            protected void onPostExecute(List<EventDb> events) {
                listener.onEventsToExportFound(events);
            }
        }.execute();
    }

    /**
     * The window depends on onlyPositiveMargin. With a start of 10000 and a margin of 2000, it is
     * 10001..12001 when only later starts are allowed, which excludes an event starting exactly at
     * 10000. Otherwise it is 8000..12000.
     */
    private EventDb findNextEventToPlay(long furthestAwayStartTimeMillis, long stopTimeMillis, long marginInMillis, boolean onlyPositiveMargin) {
        AxisLog.v("Find next event to play.");
        long minimumStartTimeMillis;
        long maximumStartTimeMillis;
        if (onlyPositiveMargin) {
            minimumStartTimeMillis = furthestAwayStartTimeMillis + 1;
            maximumStartTimeMillis = minimumStartTimeMillis + marginInMillis;
        } else {
            minimumStartTimeMillis =  furthestAwayStartTimeMillis - marginInMillis;
            maximumStartTimeMillis =  furthestAwayStartTimeMillis + marginInMillis;
        }
        EventDb nextEvent = selectEventInNarrowSpan(minimumStartTimeMillis, maximumStartTimeMillis);
        // When nothing starts within the narrow window, the search widens to the whole span up to
        // stopTimeMillis.
        return nextEvent == null ?
                findNextEventInSpan(furthestAwayStartTimeMillis, stopTimeMillis, marginInMillis, onlyPositiveMargin) :
                nextEvent;
    }

    private List<EventDb> findExportEvents(long startTimeMillis, long stopTimeMillis) {
        // Events that span several timeboxes come back once per timebox, so they are merged by id
        // before export.
        return mergeDuplicates(EventDb.getAllEventsBetween(startTimeMillis, stopTimeMillis, serialNumber, videoSourceId));
    }

    private EventDb findNextEventInSpan(long startTimeMillis, long stopTimeMillis, long marginInMillis, boolean onlyPositiveMargin) {
        AxisLog.v("Searching for next event.");
        // The first event found only anchors a new window. The comparator then picks the best
        // match among events starting near it, which may be a different event.
        EventDb nextEvent = TimelineUtil.findFirstEventWithStartTimeInSpan(startTimeMillis, stopTimeMillis, serialNumber, videoSourceId);

        if (nextEvent != null) {
            long minimumStartTimeMillis;
            long maximumStartTimeMillis;
            if (onlyPositiveMargin) {
                // When only later starts are allowed, the window begins at the found event itself.
                minimumStartTimeMillis = nextEvent.getStartTimeMillis();
                maximumStartTimeMillis = minimumStartTimeMillis + marginInMillis;
            } else {
                minimumStartTimeMillis = nextEvent.getStartTimeMillis() - marginInMillis;
                maximumStartTimeMillis = nextEvent.getStartTimeMillis() + marginInMillis;
            }
            nextEvent = selectEventInNarrowSpan(minimumStartTimeMillis, maximumStartTimeMillis);
        }
        return nextEvent;
    }

    private EventDb selectEventInNarrowSpan(long minimumStartTimeMillis, long maximumStartTimeMillis) {
        return TimelineUtil.getBestEventMatchInSpan(minimumStartTimeMillis, maximumStartTimeMillis, serialNumber, videoSourceId, comparator);
    }

    /**
     * Keeps the events whose type is not in the set, so the set lists the types to drop. The input
     * list is not modified.
     */
    private List<EventDb> filterEvents(List<EventDb> events, Set<UiEventType> filter) {
        List<EventDb> filteredEvents = new ArrayList<>();
        for (EventDb event : events) {
            if (!filter.contains(event.getUiEventType())) {
                filteredEvents.add(event);
            }
        }
        return filteredEvents;
    }

    /**
     * Result order follows HashMap iteration rather than time, so callers that need order must
     * sort.
     */
    private List<EventDb> mergeDuplicates(List<EventDb> events) {
        HashMap<String, EventDb> mergedEvents = new HashMap<>();
        for (EventDb event : events) {
            if (mergedEvents.containsKey(event.getId())) {
                EventDb existingEvent = mergedEvents.get(event.getId());
                // The stored event is replaced by a widened copy, so three or more copies of one
                // id fold into a single event through repeated merging.
                mergedEvents.put(event.getId(), mergeEvents(event, existingEvent));
            } else {
                mergedEvents.put(event.getId(), event);
            }
        }

        return new ArrayList<>(mergedEvents.values());
    }

    /**
     * Produces one event covering both copies, using the minimum of the starts and the maximum of
     * the ends. For example, copies at 1000..5000 and 4000..9000 give 1000..9000. The id, type,
     * timebox, metadata and video dimensions come from eventOne, which in mergeDuplicates is the
     * copy just read.
     */
    private EventDb mergeEvents(EventDb eventOne, EventDb eventTwo) {
        return new EventDb(
                eventOne.getId(),
                Math.min(eventOne.getOriginalStartTimeMillis(), eventTwo.getOriginalStartTimeMillis()),
                Math.max(eventOne.getOriginalEndTimeMillis(), eventTwo.getOriginalEndTimeMillis()),
                Math.min(eventOne.getStartTimeMillis(), eventTwo.getStartTimeMillis()),
                Math.max(eventOne.getEndTimeMillis(), eventTwo.getEndTimeMillis()),
                eventOne.getUiEventType(),
                eventOne.getTimeboxDb(),
                eventOne.getMetadata(),
                eventOne.getWidth(),
                eventOne.getHeight(),
                eventOne.getFrameRate()
        );
    }
}
