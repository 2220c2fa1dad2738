/*
 * Implements DoorStationResource with no state beyond a device ID and a video source number, which
 * only getId uses. Permission, warning, unlock and call-end calls do nothing and record nothing.
 */
package com.dortedex.avhs.doorstation

import android.view.ViewGroup

import androidx.core.app.ComponentActivity

import com.dortedex.lib.doorstation.DoorStationCallWarning
import com.dortedex.lib.doorstation.DoorStationResource
import com.dortedex.lib.doorstation.UnlockDoorResource
import com.dortedex.lib.micaudio.sink.AudioSink
import com.dortedex.lib.multiview.stream.ConnectionInfo
import com.dortedex.lib.multiview.stream.StreamViewResource

/**
 * Placeholder DoorStationResource that provides no stream, audio, actions or warnings.
 */
class DummyDoorStationResource(private val deviceId: String, private val videoSourceId: Int) : DoorStationResource {

    /**
     * The ID is the hash of the string "deviceId:videoSourceId" written as a decimal number, so
     * equal pairs always give equal IDs, but distinct pairs can collide.
     */
    override fun getId(): String = (deviceId + ":" + videoSourceId).hashCode().toString()

    override fun getActionButtons(activity: ComponentActivity?) : ViewGroup? = null

    /**
     * Always false, and recordAudioPermissionRequestHandled stores nothing, so this answer never
     * changes.
     */
    override fun hasRecordAudioPermissionDecisionBeenMade(): Boolean = false

    override fun recordAudioPermissionRequestHandled() {
    }

    override fun getAudioSink(): AudioSink? = null

    override fun getWarning(): DoorStationCallWarning? = null

    override fun setWarning(doorStationCallWarning: DoorStationCallWarning?) {
    }

    override fun unlockDoor(resource: UnlockDoorResource?) {
    }

    override fun clearWarnings() {
    }

    override fun getStreamViewResource(): StreamViewResource? = null

    override fun onCallEnded() {
    }

    override fun getConnectionInfo(): ConnectionInfo? = null
}
