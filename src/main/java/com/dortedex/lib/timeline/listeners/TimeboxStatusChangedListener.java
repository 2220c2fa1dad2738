/*
 * Single-method callback that receives the timebox itself, so the listener can read its status and
 * events directly.
 */
package com.dortedex.lib.timeline.listeners;

import com.dortedex.lib.timeline.content.UiTimebox;

/**
 * Told when any timebox changes status. May be called from a background thread.
 */
public interface TimeboxStatusChangedListener {

    void onTimeboxStatusChanged(UiTimebox uiTimebox);
}
