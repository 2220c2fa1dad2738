/*
 * Callbacks for user actions on the timeline: the start of an interaction, scrolling in whole
 * seconds, zooming, tapping a pixel column, and the timeline coming to a stop.
 */
package com.dortedex.lib.timeline.listeners;

public interface TimelineUserInteractionListener {

    void onUserInteractionStarted();

    /** Reported once a drag or fling has moved the center by at least one whole second. */
    void onTimelineScrolled(int scrolledSeconds);

    void onTimelineZoomed();

    /** A tap: the time range covered by the tapped pixel column. */
    void onTimelineClick(long startTimeMillis, long endTimeMillis);

    void onTimelineStopped();
}
