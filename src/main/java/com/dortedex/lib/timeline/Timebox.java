/*
 * Immutable value holding the bounds of a timebox, and whether it was still open at the time it
 * was created.
 */
package com.dortedex.lib.timeline;

/**
 * A span [start, end) of the timeline, in milliseconds, whose recordings are fetched and cached
 * together. A partial timebox reaches past the time it was created at, so more recordings may
 * still arrive in it.
 */
public class Timebox {

    public final long start;
    public final long end;
    private final boolean partial;

    public Timebox(long start, long end, boolean partial) {
        this.start = start;
        this.end = end;
        this.partial = partial;
    }

    public boolean isPartial() {
        return partial;
    }
}
