package com.dortedex.lib.doorstation;

import android.view.ViewGroup;

import androidx.core.app.ComponentActivity;

import com.dortedex.lib.micaudio.sink.AudioSink;
import com.dortedex.lib.multiview.stream.ConnectionInfo;
import com.dortedex.lib.multiview.stream.StreamViewResource;

/**
 * Interface that contains the required methods for an
 * implementation of a door station call.
 */
public interface DoorStationResource {

    /**
     * Get the door station instance ID.
     * @return this resource's ID.
     */
    String getId();

    /**
     * Get the stream view resource.
     * @return the stream view resource.
     */
    StreamViewResource getStreamViewResource();

    /**
     * Get the connection info.
     * @return the connection info.
     */
    ConnectionInfo getConnectionInfo();

    /**
     * Get the audio sink for this resource.
     * @return the audio sink.
     */
    AudioSink getAudioSink();

    /**
     * Get a {@link ViewGroup} with the needed buttons.
     * @param activity used to bind the buttons to.
     * @return a {@link ViewGroup} with the needed buttons.
     */
    ViewGroup getActionButtons(ComponentActivity activity);

    /**
     * Unlock the attached door using the specified resource.
     * @param resource that will be used to track the resource status.
     */
    void unlockDoor(UnlockDoorResource resource);

    /**
     * Get the currently stored warning, if any.
     * @return the current warning, or null.
     */
    DoorStationCallWarning getWarning();

    /**
     * Set the currently stored warning to inform the user about.
     * @param warning to set.
     */
    void setWarning(DoorStationCallWarning warning);

    /**
     * Clear any and all current warnings.
     */
    void clearWarnings();

    /**
     * Called when a call with this resource ends.
     */
    void onCallEnded();

    /**
     * @return True if the record audio permission decision has
     * been made or false otherwise.
     */
    boolean hasRecordAudioPermissionDecisionBeenMade();

    /**
     * This method is called after the record audio permission
     * request has been handled.
     */
    void recordAudioPermissionRequestHandled();
}
