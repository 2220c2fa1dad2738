/*
 * Runs DoorStationRingingTimerTask once after a timeout on a new java.util.Timer, which replaces
 * any earlier timer. ringingTimerLock guards the reference that start and stop share.
 */
package com.dortedex.lib.doorstation

import com.dortedex.lib.log.AxisLog
import java.util.Timer

class DoorStationRingingTimer {
    private var ringingTimer: Timer? = null
    private val ringingTimerLock = Object()

    fun start(timeout: Long) {
        // Cancelling first means a restart drops the earlier pending task instead of letting both
        // fire.
        stop()

        AxisLog.d("Starting door station ringing timer for $timeout milliseconds")

        synchronized(ringingTimerLock) {
            ringingTimer = Timer().apply {
                // This will execute the DoorStationRingingTimerTask when timeout has passed
                schedule(DoorStationRingingTimerTask(), timeout)
            }
        }
    }

    fun stop() {
        synchronized(ringingTimerLock) {
            ringingTimer?.let {
                AxisLog.d("Stopping door station ringing timer")

                it.cancel()
                ringingTimer = null
            }
        }
    }
}
