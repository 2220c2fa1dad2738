/*
 * Six priority levels of timeline events, ordered by ordinal from highest to lowest.
 */
package com.dortedex.lib.timeline;

/**
 * Event priority; PRIO_1 is the highest. The ordinal selects the TimelineView colour
 * (axis_prio1EventColor ... axis_prio6EventColor), and the name is what the provider stores.
 */
public enum UiEventType {
    PRIO_1, PRIO_2, PRIO_3, PRIO_4, PRIO_5, PRIO_6
}
