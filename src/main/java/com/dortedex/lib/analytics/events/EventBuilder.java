/*
 * Event names are plain strings joined by an underscore; the private constructor leaves only the
 * static method.
 */
package com.dortedex.lib.analytics.events;

/**
 * Builds analytics event names from a category (see constants.Category) and an event.
 */
public final class EventBuilder {

    private static final String SEPARATOR = "_";

    private EventBuilder() {
    }

    /** For example "timeline" and "zoom" give "timeline_zoom". */
    public static String getEvent(String category, String event) {
        // Plain concatenation, so a null argument becomes the text "null", as in "null_zoom".
        return category + SEPARATOR + event;
    }
}
