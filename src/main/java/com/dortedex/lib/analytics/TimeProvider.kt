package com.dortedex.lib.analytics

/**
 * Clock of the duration measurements.
 */
object TimeProvider {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
