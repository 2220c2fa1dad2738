/*
 * Wraps an ObservableBoolean owned by the caller, so changes reach bound views.
 */
package com.dortedex.lib.doorstation

import androidx.databinding.ObservableBoolean

/**
 * Handed to DoorStationResource.unlockDoor: setting enabled to false while the unlock request runs
 * shows the unlock button as disabled and unclickable, true restores it.
 */
class UnlockDoorResource(private val isDoorLocked: ObservableBoolean) {
    /**
     * Has no backing field: every read and write goes straight to the wrapped observable, so two
     * instances around one observable always agree.
     */
    var enabled: Boolean
        get() = isDoorLocked.get()
        set(value) = isDoorLocked.set(value)
}
