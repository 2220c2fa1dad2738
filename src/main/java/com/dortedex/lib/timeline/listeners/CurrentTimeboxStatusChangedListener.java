/*
 * Single-method callback; the argument is the new TimeboxStatus value.
 */
package com.dortedex.lib.timeline.listeners;

import com.dortedex.lib.timeline.TimeboxStatus;

/**
 * Told when the timebox under the center time changes status.
 */
public interface CurrentTimeboxStatusChangedListener {

    void onCurrentTimeboxStatusChanged(TimeboxStatus timeboxStatus);
}
