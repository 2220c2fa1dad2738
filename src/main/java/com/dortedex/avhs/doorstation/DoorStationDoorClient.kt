/*
 * Unlocks a door by pulsing an output port on a device. It first checks that the device supports
 * unlocking, sets `isDoorUnlocked`, and sends a pulse action to the device's unlock output: pulse
 * up, wait `DOOR_UNLOCK_TIME_MS`, then pulse down. When the request finishes, whether it succeeded
 * or failed, it clears the flag, logs the outcome and calls `completion`. Every path calls
 * `completion` exactly once.
 */
package com.dortedex.avhs.doorstation

import bolts.CancellationTokenSource

import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient
import com.dortedex.avhs.data.Device
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.io.VapixIOPortActionPulseScheme

open class DoorStationDoorClient(private val deviceAsyncClient: DeviceAsyncClient = DeviceAsyncClient()) {
    /**
     * True only between sending the output request and its completion. Outside code can read it
     * but cannot set it.
     */
    var isDoorUnlocked = false
        private set

    fun unlockDoorAsync(device: Device, completion: () -> Unit) {
        // Unsupported devices get no request and the flag is left untouched, but `completion`
        // still runs so callers are not left waiting.
        if (!device.canUnlockDoor()) {
            AxisLog.d("Opening door not supported on device: ${device.id}")
            completion()
            return
        }

        val outputId = device.unlockDoorOutput
        this.isDoorUnlocked = true

        val cancellationToken = CancellationTokenSource().token
        deviceAsyncClient
                .setOutputState(device.id, getUnlockLockAction(), outputId, cancellationToken)
                .continueWith {
                    this.isDoorUnlocked = false
                    AxisLog.d("Opening door ${if (it.isFaulted) "failed" else "succeeded"}.")
                    completion()
                }
    }

    companion object {
        /**
         * Length of the pulse in milliseconds between pulse up and pulse down.
         */
        private const val DOOR_UNLOCK_TIME_MS = 5000

        private fun getUnlockLockAction(): String {
            return VapixIOPortActionPulseScheme.Builder()
                    .pulseUp()
                    .delay(DoorStationDoorClient.DOOR_UNLOCK_TIME_MS)
                    .pulseDown()
                    .build()
                    .toStringFormat()
        }
    }
}
