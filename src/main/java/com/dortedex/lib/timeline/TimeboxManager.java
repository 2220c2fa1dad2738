/*
 * Keeps the UI timeboxes of the visible range and loads each one's events on a shared pool of two
 * threads. updateUiTimeboxes creates the missing boxes, replaces visible partial or failed ones
 * when asked, and reports them to the listener. Each loaded box is reported twice: when its load
 * is queued, and again from a pool thread when the load ends. Loading reads the provider cache
 * first and falls back to the server fetcher, whose result is saved to the cache.
 */
package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;
import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the timeboxes a TimelineView has shown and loads their events: from the timeline provider
 * when a complete copy is cached there, otherwise from the server through FetchTimeboxFromServer,
 * saving the result in the provider. Status changes go to the listener, from a loading thread.
 */
class TimeboxManager {

    /**
     * Static, so every manager shares the same two loader threads; further loads wait in the
     * pool's queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    private final TimeboxStatusChangedListener listener;
    /**
     * Copy-on-write, so the loader threads can call contains while the caller adds or replaces
     * entries.
     */
    private final List<UiTimebox> timeboxes = new CopyOnWriteArrayList<>();
    private volatile FetchTimeboxFromServer fetchTimeboxFromServer;

    TimeboxManager(TimeboxStatusChangedListener listener) {
        this.listener = listener;
    }

    /** Forgets all timeboxes; loads still running are not reported. */
    void clearTimeboxes() {
        timeboxes.clear();
    }

    void setFetchTimeboxFromServer(FetchTimeboxFromServer fetchTimeboxFromServer) {
        this.fetchTimeboxFromServer = fetchTimeboxFromServer;
        clearTimeboxes();
    }

    List<UiTimebox> getTimeboxes() {
        return timeboxes;
    }

    /** The timebox holding timeMillis, or null. */
    UiTimebox getTimebox(long timeMillis) {
        for (UiTimebox timebox : timeboxes) {
            if (isTimeboxOverlapping(timebox, timeMillis)) {
                return timebox;
            }
        }
        return null;
    }

    boolean isTimeboxOverlapping(UiTimebox timebox, long timeMillis) {
        return timebox.start <= timeMillis && timeMillis < timebox.end;
    }

    /**
     * Makes sure every timebox in the visible, in-bounds range exists and is loading or loaded.
     * fetchNewFromServer also reloads the visible ones that were partial or failed. forceRedraw
     * reports the visible loaded ones again, so listeners refresh what they found in them.
     */
    void updateUiTimeboxes(TimeDefinition timeDefinition, float millisPerPixel, boolean forceRedraw,
                           boolean fetchNewFromServer) {
        // Read once, so this pass and every load it starts use the same fetcher, even if another
        // one is set meanwhile.
        FetchTimeboxFromServer fetcher = fetchTimeboxFromServer;
        if (fetcher == null) {
            return;
        }
        long start = timeDefinition.getVisibleBoundStartMillis();
        long end = timeDefinition.getVisibleBoundEndMillis();
        List<UiTimebox> settled = new ArrayList<>();
        // The visible bound end is also passed as the latest time, so no later cap applies.
        // Example: bounds from 03:00 to 09:00 UTC give the keys 00:00, 04:00 and 08:00.
        for (long key : TimelineUtil.findTimeboxStartTimeKeys(start, end, end)) {
            UiTimebox timebox = getTimebox(key);
            if (timebox == null) {
                long timeboxEnd = key + TimelineUtil.TIMEBOX_INTERVAL_MILLIS;
                // A box is partial when its end still lies in the future, so more recordings may
                // arrive in it.
                timebox = new UiTimebox(key, timeboxEnd, timeboxEnd > System.currentTimeMillis());
                timeboxes.add(timebox);
                load(timebox, fetcher, false);
            } else if (fetchNewFromServer && timebox.getStatus() != TimeboxStatus.LOADING
                    && (timebox.isPartial() || timebox.getStatus() == TimeboxStatus.ERROR)) {
                // Replaced, so that the box now gets the partial flag of the current time.
                UiTimebox reloaded = new UiTimebox(timebox.start, timebox.end,
                        timebox.end > System.currentTimeMillis());
                timeboxes.set(timeboxes.indexOf(timebox), reloaded);
                load(reloaded, fetcher, true);
            } else if (forceRedraw && timebox.getStatus() != TimeboxStatus.LOADING) {
                settled.add(timebox);
            }
        }
        // The settled boxes are reported only after the scan has finished.
        for (UiTimebox timebox : settled) {
            listener.onTimeboxStatusChanged(timebox);
        }
    }

    private void load(final UiTimebox timebox, final FetchTimeboxFromServer fetcher, final boolean refetch) {
        // Reported at once, with the box's current status, before its work is queued.
        listener.onTimeboxStatusChanged(timebox);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                TimeboxStatus status = TimeboxStatus.DONE;
                List<UiEvent> uiEvents = new ArrayList<>();
                try {
                    for (EventDb event : loadEvents(timebox, fetcher, refetch)) {
                        uiEvents.add(event.toUiEvent());
                    }
                } catch (Exception e) {
                    AxisLog.e("Could not load timebox " + LogFormat.millisToString(timebox.start), e);
                    status = TimeboxStatus.ERROR;
                }
                // Events are set before the status, and the listener is called only after both; on
                // failure the box gets an empty event list.
                timebox.setEvents(uiEvents);
                timebox.setStatus(status);
                // A box that was cleared or replaced while loading is not reported.
                if (timeboxes.contains(timebox)) {
                    listener.onTimeboxStatusChanged(timebox);
                }
            }
        });
    }

    private static List<EventDb> loadEvents(UiTimebox timebox, FetchTimeboxFromServer fetcher, boolean refetch)
            throws Exception {
        String serialNumber = fetcher.getSerialNumber();
        int videoSourceId = fetcher.getVideoSourceId();
        TimeboxDb cached = TimeboxDb.get(timebox, serialNumber, videoSourceId);
        // The cache is used only for a complete copy and only when no refetch is asked for; a
        // partial cached box always goes back to the server.
        if (cached != null && !cached.isPartial() && !refetch) {
            return EventDb.getAll(cached);
        }
        TimeboxDb timeboxDb = new TimeboxDb(timebox, serialNumber, videoSourceId);
        List<EventDb> events = fetcher.fetchEvents(timeboxDb);
        // The events carry the timebox row id, which exists only once the timebox is saved.
        if (!timeboxDb.save()) {
            throw new IllegalStateException("Timebox could not be saved.");
        }
        // An empty result still saves the timebox row, so a complete span with no events is cached
        // as such.
        if (!events.isEmpty()) {
            EventDb.save(events);
        }
        return events;
    }
}
