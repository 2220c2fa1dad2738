/*
 * Immutable value for one action rule: an id, a name, an enabled flag, a primary and an optional
 * failover action configuration id, an optional start event and a list of conditions. Every field
 * is set once in the constructor and only read back through getters. The constructor keeps the
 * given conditions list by reference, so later changes to that list show through getConditions.
 */
package com.dortedex.lib.vapix3.action;

import com.dortedex.lib.vapix3.event.VapixEventDescription;

import java.util.List;

/**
 * An action rule: when the start event occurs while all conditions hold, the primary action
 * (an action configuration id) runs; the failover action, if any, runs when it fails. A new rule
 * has id 0 until the device assigns one.
 */
public class VapixActionRule {
    private final int id;
    private final String name;
    /**
     * A Boolean rather than a boolean, so readers of getEnabled must handle null.
     */
    private final Boolean enabled;
    private final int primaryAction;
    /**
     * Null means there is no failover action, whereas primaryAction is a plain int and always
     * holds some value.
     */
    private final Integer failoverAction;
    private final VapixEventDescription startEvent;
    private final List<VapixEventDescription> conditions;

    public VapixActionRule(int id, String name, Boolean enabled, int primaryAction, Integer failoverAction,
                           VapixEventDescription startEvent, List<VapixEventDescription> conditions) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.primaryAction = primaryAction;
        this.failoverAction = failoverAction;
        this.startEvent = startEvent;
        this.conditions = conditions;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public int getPrimaryAction() {
        return primaryAction;
    }

    /** Null when the rule has none. */
    public Integer getFailoverAction() {
        return failoverAction;
    }

    /** Null when the rule has none. */
    public VapixEventDescription getStartEvent() {
        return startEvent;
    }

    public List<VapixEventDescription> getConditions() {
        return conditions;
    }
}
