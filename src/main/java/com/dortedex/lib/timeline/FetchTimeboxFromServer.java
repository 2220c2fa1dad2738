/*
 * Callback the app implements to look up on the server the recorded events of one video source
 * within a given timebox.
 */
package com.dortedex.lib.timeline;

import java.util.List;

/**
 * Supplies the recordings of one video source to a TimelineView (see
 * {@link TimelineView#setFetchTimeboxFromServer}).
 */
public interface FetchTimeboxFromServer {

    /** Serial number (device id) the timeboxes and events are stored under. */
    String getSerialNumber();

    /**
     * Video source id that, together with the serial number, keys the cached timeboxes and events.
     */
    int getVideoSourceId();

    /**
     * Called on a background thread. Fetches the events recorded in the timebox's span
     * [getStartTimeMillis(), getEndTimeMillis()) and returns them as rows of that timebox; the
     * caller saves the timebox and then the events. Throws when the server can not be asked,
     * which marks the timebox as {@link TimeboxStatus#ERROR}.
     */
    List<EventDb> fetchEvents(TimeboxDb timeboxDb) throws Exception;
}
