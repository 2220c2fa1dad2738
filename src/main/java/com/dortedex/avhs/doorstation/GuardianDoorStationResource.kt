/*
 * Backs a door-station call with a Guardian video source. At construction it builds one stream
 * view resource for the video and one audio transmit client for the given URL, and it hands out
 * those same instances on every call. A warning is held in a single nullable field that setWarning
 * replaces and clearWarnings empties. The microphone permission decision is read from and written
 * to the shared MicPermissionPreferences, and door unlocking goes through the video source's
 * parent device.
 */
package com.dortedex.avhs.doorstation

import android.view.ViewGroup

import androidx.core.app.ComponentActivity

import com.dortedex.avhs.audio.GuardianAudioTransmitClient
import com.dortedex.avhs.cameraoverview.GuardianStreamInfo
import com.dortedex.avhs.cameraoverview.GuardianStreamViewResource
import com.dortedex.avhs.data.VideoSource
import com.dortedex.avhs.helpers.MicPermissionPreferences
import com.dortedex.lib.doorstation.DoorStationCallWarning
import com.dortedex.lib.doorstation.DoorStationResource
import com.dortedex.lib.doorstation.UnlockDoorResource
import com.dortedex.lib.micaudio.sink.AudioSink
import com.dortedex.lib.multiview.stream.ConnectionInfo
import com.dortedex.lib.multiview.stream.StreamViewResource

import java.net.URL

class GuardianDoorStationResource(
    private val videoSource: VideoSource,
    audioTransmitUrl: URL,
) : DoorStationResource {

    /**
     * The ID comes from the stream info built from videoSource, so it matches the ID the stream
     * view resource carries.
     */
    override fun getId(): String = streamViewResource.streamInfo.id.toString()

    override fun getActionButtons(activity: ComponentActivity?) : ViewGroup? {
        return null
    }

    override fun hasRecordAudioPermissionDecisionBeenMade(): Boolean = MicPermissionPreferences.isPermissionDecisionMade()

    override fun recordAudioPermissionRequestHandled() {
        // This stores the decision in shared preferences rather than in this object, so every
        // resource reading MicPermissionPreferences sees it as made.
        MicPermissionPreferences.setPermissionDecisionMade(true)
    }

    private val transmitClient: AudioSink = GuardianAudioTransmitClient(audioTransmitUrl)

    override fun getAudioSink(): AudioSink = transmitClient

    private var warning: DoorStationCallWarning? = null

    override fun getWarning(): DoorStationCallWarning? = warning

    override fun setWarning(warning: DoorStationCallWarning) {
        this.warning = warning
    }

    override fun unlockDoor(resource: UnlockDoorResource?) {
        // With no parent device, nothing happens and the control's enabled state is left as it
        // was.
        videoSource.parentDevice?.let { device ->
            // Disabled while the unlock request is in progress
            resource?.enabled = false
            // The lambda passed to unlockDoorAsync re-enables the control. A null resource makes
            // both the disabling and the re-enabling no-ops.
            DoorStationDoorClient().unlockDoorAsync(device) { resource?.enabled = true }
        }
    }

    override fun clearWarnings() {
        warning = null
    }

    private val streamViewResource: StreamViewResource = GuardianStreamViewResource(GuardianStreamInfo(videoSource))

    override fun getStreamViewResource(): StreamViewResource = streamViewResource

    override fun onCallEnded() {
        // Do nothing
    }

    override fun getConnectionInfo(): ConnectionInfo? = null
}
