/*
 * Immutable pair of a topic tag and an optional value, with no checks on either.
 */
package com.dortedex.lib.vapix3.event;

/**
 * An event filter: a topic expression (tag), optionally with a message content value.
 */
public class VapixEventDescription {
    private final String tag;
    private final String value;

    /**
     * Leaves value null, so the filter matches on the topic alone.
     */
    public VapixEventDescription(String tag) {
        this(tag, null);
    }

    public VapixEventDescription(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
