/*
 * The events carry no data; whoever handles them decides which transitions are valid.
 */
package com.dortedex.lib.doorstation;

/**
 * Events that move a door station call between states: from the door station (remote), from the
 * user, or from the call itself.
 */
public enum DoorStationCallEvent {
    INITIATED_BY_REMOTE,
    ACCEPTED_BY_REMOTE,
    NO_ANSWER_BY_REMOTE,
    ANSWERED_BY_USER,
    DECLINED_BY_USER,
    HANG_UP_BY_USER,
    ABANDON_CALL,
    TIMEOUT_REACHED,
    FAILED
}
