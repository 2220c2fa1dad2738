/*
 * Current time in milliseconds; open so a subclass can supply another clock, for example a fixed
 * one.
 */
package com.dortedex.lib.analytics

/**
 * Clock of the duration measurements; the companion (the default argument `= TimeProvider`) is the system clock.
 */
open class TimeProvider {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    companion object : TimeProvider()
}
