package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.EventFinder.EventFinderListener;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * Provides events, asynchronously, for current playback, skip playlist and scrub time.
 * <p/>
 * Hook this class up to a timeline and receive results through {@link EventProviderListener}.
 * <p/>
 * Call {@link #cleanup()} when the EventProvider is no longer needed.
 * Call {@link #invalidateEvents()} instead of creating a new instance,
 * if only events are invalid and not timeline parameters
 * <p/>
 */
public class EventProvider {

    private static final int EVENT_START_TIME_MARGIN_MILLIS = 2000;
    private static final int EVENT_END_TIME_MARGIN_MILLIS = 2000;

    private static final Comparator<EventDb> DEFAULT_START_TIME_COMPARATOR = new Comparator<EventDb>() {
        @Override
        public int compare(EventDb e1, EventDb e2) {
            return Long.compare(e1.getStartTimeMillis(), e2.getStartTimeMillis());
        }
    };

    private static final Comparator<EventDb> DEFAULT_EVENT_PRIORITY_COMPARATOR = new Comparator<EventDb>() {
        @Override
        public int compare(EventDb e1, EventDb e2) {
            return e1.getUiEventType().compareTo(e2.getUiEventType());
        }
    };

    private final TimelineView timeline;

    private final EventFinder eventFinder;
    private final EventFinder scrubEventFinder;
    private final EventFinder jumpPlaylistFinder;

    private final Set<UiEventType> scrubEventFilter;
    private final Set<UiEventType> jumpPlaylistFilter;

    private EventDb currentEvent;
    private EventDb currentScrubEvent;

    private final List<EventDb> forwardJumpPlaylist = Collections.synchronizedList(new ArrayList<EventDb>());
    private final List<EventDb> backwardJumpPlaylist = Collections.synchronizedList(new ArrayList<EventDb>());
    private final List<EventDb> exportEvents = Collections.synchronizedList(new ArrayList<EventDb>());

    private final EventFinderListener eventFinderListener = new EventFinderListener() {
        @Override
        public void onEventToPlayFound(EventDb event) {
            // Only keep the event while the timebox status is DONE.
            currentEvent = timeline.getCurrentTimeboxStatus() != TimeboxStatus.DONE ? null : event;
            AxisLog.d(String.format("New current event %s.", currentEvent != null ? "with id: " + currentEvent.getId() : "is null"));
            notifyCurrentEventChanged();
        }

        @Override
        public void onScrubEventFound(EventDb event) {
            // While the timebox is not DONE any stored scrub event is dropped, but listeners are
            // notified only if there was one to drop.
            if (timeline.getCurrentTimeboxStatus() != TimeboxStatus.DONE) {
                if (currentScrubEvent != null) {
                    currentScrubEvent = null;
                    notifyScrubEventChanged();
                }
            } else if (currentScrubEvent == null ^ event == null || event != null && !event.getId().equals(currentScrubEvent.getId())) {
                currentScrubEvent = event;
                notifyScrubEventChanged();
            }
        }

        @Override
        public void onEventsToExportFound(List<EventDb> events) {
            exportEvents.clear();
            exportEvents.addAll(events);
            notifyEventsToExportUpdated();
        }

        @Override
        public void onPlaylistFound(List<EventDb> events) {
            // Do nothing and instead use JumpPlayListFinder for each list
        }
    };

    private final JumpPlayListFinder forwardJumpPlayListFinder = new JumpPlayListFinder() {
        @Override
        public void onPlaylistFound(List<EventDb> events) {
            // Must run before the list is copied, so the event already playing is not offered
            // again as the next forward jump.
            filterEventsOnCurrentEvent(events);
            synchronized (forwardJumpPlaylist) {
                forwardJumpPlaylist.clear();
                forwardJumpPlaylist.addAll(events);
            }
            notifyJumpPlaylistUpdated();
        }
    };

    private final JumpPlayListFinder backwardJumpPlayListFinder = new JumpPlayListFinder() {
        @Override
        public void onPlaylistFound(List<EventDb> events) {
            backwardJumpPlaylist.clear();
            backwardJumpPlaylist.addAll(events);
            notifyJumpPlaylistUpdated();
        }
    };

    private final TimeboxStatusChangedListener timeboxStatusChangedListener = new TimeboxStatusChangedListener() {
        @Override
        public void onTimeboxStatusChanged(UiTimebox timebox) {
            // Only a DONE timebox triggers new searches; a new current event is searched only if
            // none is held, so the playing one is not replaced.
            if (timebox.getStatus() == TimeboxStatus.DONE) {
                if (currentEvent == null) {
                    findNextEventAsync();
                }
                updateJumpPlaylistsAsync();
                findEventsToExportAsync();
                findCurrentScrubEventAsync();
            }
        }
    };

    private final TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener() {
        @Override
        public void onUserInteractionStarted() {
            findCurrentScrubEventAsync();
        }

        @Override
        public void onTimelineScrolled(int scrollAmount) {
            // Do nothing
        }

        @Override
        public void onTimelineZoomed() {
            // Do nothing
        }

        @Override
        public void onTimelineClick(long startTime, long endTime) {
            // Do nothing
        }

        @Override
        public void onTimelineStopped() {
            findNextEventAsync();
            updateJumpPlaylistsAsync();
        }
    };

    private final TimeChangedListener timeChangedListener = new TimeChangedListener() {
        /** We don't need to search playlists for every time we change to, only after a certain interval. */
        private static final long MIN_TIMESTAMP_DIFF_MILLIS = 1000;

        private long lastTimeStamp = 0L;

        @Override
        public void onTimeChanged(long timeStamp) {
            // During user interaction every time change updates the scrub event and resets the
            // reference time, so the first refresh after interaction is measured from there.
            if (timeline.isUserInteractionOngoing()) {
                this.lastTimeStamp = timeStamp;
                findCurrentScrubEventAsync();
            } else if (abs(timeStamp - this.lastTimeStamp) >= MIN_TIMESTAMP_DIFF_MILLIS) {
                this.lastTimeStamp = timeStamp;
                updateJumpPlaylistsAsync();
            }
        }

        @Override
        public void onEndTimeReached() {
            // Do nothing
        }
    };

    private final List<EventProviderListener> eventProviderListeners = new CopyOnWriteArrayList<>();

    public interface EventProviderListener {
        void onCurrentEventChanged(EventDb event);

        void onScrubEventChanged(EventDb event);

        void onJumpPlaylistUpdated();

        void onEventsToExportUpdated();
    }

    //region Constructors

    EventProvider(
            TimelineView timeline,
            Set<UiEventType> scrubEventFilter,
            Set<UiEventType> jumpPlaylistFilter,
            EventFinder eventFinder,
            EventFinder scrubEventFinder,
            EventFinder jumpPlaylistFinder) {

        this.timeline = timeline;
        this.timeline.addTimeboxStatusChangedListener(timeboxStatusChangedListener);
        this.timeline.addTimelineUserInteractionListener(timelineUserInteractionListener);
        this.timeline.addTimeChangedListener(timeChangedListener);

        this.eventFinder = eventFinder;
        this.scrubEventFinder = scrubEventFinder;
        this.jumpPlaylistFinder = jumpPlaylistFinder;

        // A null filter becomes NO_FILTER, so the finders never receive null.
        this.scrubEventFilter = scrubEventFilter == null ? EventFinder.NO_FILTER : scrubEventFilter;
        this.jumpPlaylistFilter = jumpPlaylistFilter == null ? EventFinder.NO_FILTER : jumpPlaylistFilter;

        // The first searches start right away, after the listeners are registered.
        findNextEventAsync();
        updateJumpPlaylistsAsync();
    }

    /**
     * @param serialNumber            serial number (device id) the timeline data is stored under.
     * @param videoSourceId           which video source to use.
     * @param currentEventSort        leave == null to use DEFAULT_EVENT_PRIORITY_COMPARATOR
     * @param scrubEventSort          leave == null to use DEFAULT_EVENT_PRIORITY_COMPARATOR
     * @param playListSort            leave == null to use DEFAULT_START_TIME_COMPARATOR
     * @param scrubEventTypeFilters   leave == null for no filter
     * @param backForwardEventFilters leave == null for no filter
     */
    public EventProvider(String serialNumber,
                         int videoSourceId,
                         TimelineView timelineView,
                         Comparator<EventDb> currentEventSort,
                         Comparator<EventDb> scrubEventSort,
                         Comparator<EventDb> playListSort,
                         Set<UiEventType> scrubEventTypeFilters,
                         Set<UiEventType> backForwardEventFilters) {

        this(timelineView, scrubEventTypeFilters, backForwardEventFilters,
                new EventFinder(serialNumber, videoSourceId, currentEventSort == null ? DEFAULT_EVENT_PRIORITY_COMPARATOR : currentEventSort),
                new EventFinder(serialNumber, videoSourceId, scrubEventSort == null ? DEFAULT_EVENT_PRIORITY_COMPARATOR : scrubEventSort),
                new EventFinder(serialNumber, videoSourceId, playListSort == null ? DEFAULT_START_TIME_COMPARATOR : playListSort));
    }
//endregion

    /**
     * Returns the current event selected by {@link #findNextEventAsync()} or by a jump.<br>
     * Null while the timebox status is not DONE. Can be null.
     */
    public EventDb getCurrentEvent() {
        return currentEvent;
    }

    /**
     * Returns the current scrub event selected by {@link #findCurrentScrubEventAsync()}. Can be null.
     */
    public EventDb getCurrentScrubEvent() {
        return currentScrubEvent;
    }

    public boolean forwardJumpEventExists() {
        return !forwardJumpPlaylist.isEmpty();
    }

    public boolean backwardJumpEventExists() {
        return !backwardJumpPlaylist.isEmpty();
    }

    /**
     * Clears find result so no events are selected.<br>
     * Leaves internal parameters alone, which means user can still launch "find async" functions again
     * and get events through listener
     */
    public void invalidateEvents() {
        currentEvent = null;
        currentScrubEvent = null;
        forwardJumpPlaylist.clear();
        backwardJumpPlaylist.clear();
        exportEvents.clear();

        notifyCurrentEventChanged();
        notifyScrubEventChanged();
        notifyJumpPlaylistUpdated();
        notifyEventsToExportUpdated();
    }

    /** Returns all events intersecting export marker range. */
    public List<EventDb> getExportEvents() {
        // Returns the live synchronized list, which the next export search clears and refills.
        return exportEvents;
    }

    public void findNextEventAsync() {
        // Near the end of the current event the search starts from its end time rather than the
        // center, so the same event is not found again as the next one.
        long time = isCloseToEndOfEvent()
                ? currentEvent.getEndTimeMillis()
                : timeline.getCenterTime();

        eventFinder.findNextEventToPlayAsync(time, getBoundedEndTime(), (long) timeline.getMillisPerPixel(), true, eventFinderListener);
    }

    public void findCurrentScrubEventAsync() {
        // Nothing to do when scrubbing is disabled
        if (!TimelineView.scrubbingEnabled) {
            return;
        }
        scrubEventFinder.findScrubEventFilteredAsync(timeline.getCenterTime(), scrubEventFilter, eventFinderListener);
    }

    public void findEventsToExportAsync() {
        eventFinder.findExportEventsAsync(timeline.getPunchInTimeInMillis(), timeline.getPunchOutTimeInMillis(), eventFinderListener);
    }

    /**
     * Selects first item in forwardJumpPlaylist
     */
    public void jumpToNextEvent() {
        EventDb next = null;
        synchronized (forwardJumpPlaylist) {
            if (forwardJumpEventExists()) {
                next = forwardJumpPlaylist.remove(0);
            }
        }
        if (next != null) {
            // Routed through the finder listener so the DONE check and the current-event
            // notification apply to jumps as well.
            eventFinderListener.onEventToPlayFound(next);
            notifyJumpPlaylistUpdated();
        }
    }

    /**
     * Selects last item in backwardJumpPlaylist
     */
    public void jumpToPreviousEvent() {
        if (backwardJumpEventExists()) {
            // The backward list is in ascending order, so its last item is the one nearest the
            // center.
            eventFinderListener.onEventToPlayFound(backwardJumpPlaylist.remove(backwardJumpPlaylist.size() - 1));
            notifyJumpPlaylistUpdated();
        }
    }

    /**
     * Transparently returns the next event, without selecting as current event.
     * Use carefully, as user can then jump to the same event twice.
     * Use when you need info about the next event without actually displaying it yet.
     */
    public EventDb nextEvent() {
        return forwardJumpEventExists() ? forwardJumpPlaylist.get(0) : null;
    }

    public void addEventProviderListener(EventProviderListener listener) {
        eventProviderListeners.add(listener);
    }

    public void removeEventProviderListener(EventProviderListener listener) {
        eventProviderListeners.remove(listener);
    }

    /**
     * Detach this instance from timeline and listeners
     */
    public void cleanup() {
        timeline.removeTimeboxStatusChangedListener(timeboxStatusChangedListener);
        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        timeline.removeTimeChangedListener(timeChangedListener);
        // Finder searches still in flight can call back afterwards and set the events again.
        currentEvent = null;
    }

    /**
     * If you want to manually skip the next event in the playlist
     */
    public void removeNextEventInForwardJumpPlaylist() {
        if (forwardJumpEventExists()) {
            forwardJumpPlaylist.remove(0);
        }
    }

    public void updateJumpPlaylistsAsync() {
        // Forward and backward lists are searched by two separate async calls, so each may update
        // and notify independently and in either order.
        jumpPlaylistFinder.findPlaylistFilteredAsync(
                timeline.getCenterTime(),
                getBoundedEndTime(),
                true,
                jumpPlaylistFilter,
                forwardJumpPlayListFinder);

        jumpPlaylistFinder.findPlaylistFilteredAsync(
                getBoundedStartTime(),
                timeline.getCenterTime() - EVENT_START_TIME_MARGIN_MILLIS,
                false,
                jumpPlaylistFilter,
                backwardJumpPlayListFinder);
    }

    private long getBoundedStartTime() {
        return max(timeline.getStartTime(), timeline.getVisibleStartTime());
    }

    private long getBoundedEndTime() {
        return min(timeline.getEndTime(), timeline.getVisibleEndTime());
    }

    private void notifyCurrentEventChanged() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onCurrentEventChanged(currentEvent);
        }
    }

    private void notifyScrubEventChanged() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onScrubEventChanged(currentScrubEvent);
        }
    }

    private void notifyJumpPlaylistUpdated() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onJumpPlaylistUpdated();
        }
    }

    private void notifyEventsToExportUpdated() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onEventsToExportUpdated();
        }
    }

    public boolean isCloseToEndOfEvent() {
        // With the 2000 ms margin, an event ending at 10000 counts as close while the center is in
        // (8000, 12000).
        return currentEvent == null
                ? false
                : abs(currentEvent.getEndTimeMillis() - timeline.getCenterTime()) < EVENT_END_TIME_MARGIN_MILLIS;
    }

    /**
     * Remove currently playing event from "next" list if we have reached its original start time.
     *
     * @param events list for "next"
     */
    private void filterEventsOnCurrentEvent(List<EventDb> events) {
        EventDb currentEvent = this.currentEvent;
        // Reads the field once into a local so a concurrent finder callback cannot swap it between
        // the null check and the loop. Only matches with the same id and the same start time are
        // removed, so another occurrence of that id stays.
        if (currentEvent != null && timeline.getCenterTime() >= currentEvent.getOriginalStartTimeMillis()) {
            Iterator<EventDb> it = events.iterator();
            while (it.hasNext()) {
                EventDb event = it.next();
                if (currentEvent.getId().equals(event.getId()) && currentEvent.getStartTimeMillis() == event.getStartTimeMillis()) {
                    it.remove();
                }
            }
        }
    }

    private abstract class JumpPlayListFinder implements EventFinderListener {
        @Override
        public void onEventToPlayFound(EventDb event) {
            // We do not use this for playlist
        }

        @Override
        public void onScrubEventFound(EventDb event) {
            // We do not use this for playlist
        }

        @Override
        public void onEventsToExportFound(List<EventDb> events) {
            // We do not use this for playlist
        }
    }
}
