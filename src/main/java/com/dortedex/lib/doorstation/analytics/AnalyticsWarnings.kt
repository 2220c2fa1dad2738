/*
 * Holds the analytics keys that DoorStationCallWarning maps its three warning types to.
 */
package com.dortedex.lib.doorstation.analytics

class AnalyticsWarnings {

    companion object {
        const val NO_MIC_PERMISSION = "no_mic_permission"
        const val NO_AUDIO_TRANSMIT_PERMISSION = "no_audio_transmit_permission"
        const val AUDIO_TRANSMIT_FAILURE = "audio_transmit_failure"
    }
}
