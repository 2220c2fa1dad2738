/*
 * Holds the endpoint path, the content type and the JSON key names that RequestBuilder and
 * ResponseParser share, so both sides of the exchange use identical strings.
 */
package com.dortedex.lib.vapix3.audiocontrol

object VapixAudioControlApi {

    const val AUDIOCONTROL_PATH: String = "/vapix/audiocontrol"
    const val JSON_CONTENT_TYPE: String = "application/json"
    /**
     * Keys prefixed with axac: name the method in a request body. The other keys name fields
     * inside the parameter or reply objects.
     */
    const val GET_VOLUME: String = "axac:GetVolume"
    const val VOLUME: String = "Volume"
    const val FOREGROUND_VOLUME: String = "ForegroundVolume"
    const val FOREGROUND_VOLUME_UNIT: String = "ForegroundVolumeUnit"
    const val FOREGROUND_VOLUME_MUTE: String = "ForegroundVolumeMute"
    const val BACKGROUND_VOLUME: String = "BackgroundVolume"
    const val BACKGROUND_VOLUME_UNIT: String = "BackgroundVolumeUnit"
    const val BACKGROUND_VOLUME_MUTE: String = "BackgroundVolumeMute"
    const val SET_VOLUME: String = "axac:SetVolume"
    const val GET_CONTROL_CAPABILITIES: String = "axac:GetControlCapabilities"
    const val CAPABILITIES: String = "Capabilities"
    const val VOLUME_RANGES: String = "VolumeRanges"
    /**
     * These three keys are read from each entry of the VolumeRanges array.
     */
    const val VOLUME_RANGE_UNIT: String = "Unit"
    const val MAX_VALUE: String = "MaxValue"
    const val MIN_VALUE: String = "MinValue"
}
