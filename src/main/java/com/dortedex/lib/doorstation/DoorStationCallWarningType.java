/*
 * Warnings that can occur during a door station call: a missing microphone or audio-transmit
 * permission, or an audio transmission failure.
 */
package com.dortedex.lib.doorstation;

public enum DoorStationCallWarningType {
    NO_MIC_PERMISSION,
    NO_AUDIO_TRANSMIT_PERMISSION,
    AUDIO_TRANSMIT_FAILURE
}
