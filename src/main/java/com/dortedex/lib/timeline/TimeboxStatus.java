/*
 * Load state of a timebox: unknown, loading, done or failed.
 */
package com.dortedex.lib.timeline;

public enum TimeboxStatus {
    UNKNOWN, LOADING, DONE, ERROR
}
