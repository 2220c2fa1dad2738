/*
 * Immutable value with all fields final and public. UiTimebox orders these by type and draws each
 * one from start to end.
 */
package com.dortedex.lib.timeline.content;

import com.dortedex.lib.timeline.UiEventType;

/**
 * An event as drawn in its timebox: type and span in milliseconds.
 */
public class UiEvent {

    public final UiEventType type;
    public final long start;
    public final long end;
    public final String id;

    public UiEvent(UiEventType type, long start, long end, String id) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.id = id;
    }
}
