/*
 * Bundles a warning type with the title and text shown for it.
 */
package com.dortedex.lib.doorstation

import com.dortedex.lib.doorstation.analytics.AnalyticsWarnings

data class DoorStationCallWarning(
    val warningType: DoorStationCallWarningType,
    val displayTitle: String,
    val displayText: String
) {
    /**
     * This is declared in the body, so it is not part of equals, hashCode or copy. The when has no
     * else, so every type needs a mapping here.
     */
    val analyticsString = when(warningType) {
        DoorStationCallWarningType.NO_MIC_PERMISSION -> AnalyticsWarnings.NO_MIC_PERMISSION
        DoorStationCallWarningType.NO_AUDIO_TRANSMIT_PERMISSION -> AnalyticsWarnings.NO_AUDIO_TRANSMIT_PERMISSION
        DoorStationCallWarningType.AUDIO_TRANSMIT_FAILURE -> AnalyticsWarnings.AUDIO_TRANSMIT_FAILURE
    }
}
