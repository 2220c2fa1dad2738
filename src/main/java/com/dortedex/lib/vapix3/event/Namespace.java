/*
 * Three plain constants, with UNKNOWN first so it has ordinal 0.
 */
package com.dortedex.lib.vapix3.event;

/**
 * Topic namespace of an event: ONVIF or the device maker's own; UNKNOWN only while parsing.
 */
public enum Namespace {
    UNKNOWN,
    ONVIF,
    AXIS
}
