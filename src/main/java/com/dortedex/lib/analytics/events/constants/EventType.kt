/*
 * Two event kinds, each holding the lowercase string that is sent.
 */
package com.dortedex.lib.analytics.events.constants

/**
 * TLO-Event-Type
 */
enum class EventType(val eventType: String) {
    FEATURE("feature"),
    INFO("info")
}
