/*
 * Builds the JSON request bodies for the audio control calls. Each body is an object with a single
 * method key, and that key's value holds the call's parameters.
 */
package com.dortedex.lib.vapix3.audiocontrol

import org.json.JSONObject

object RequestBuilder {

    /**
     * Gives {"axac:GetVolume":{}}, which is a method key with an empty parameter object.
     */
    fun makeGetVolumeRequestBody(): JSONObject {
        val request = JSONObject()
        request.put(VapixAudioControlApi.GET_VOLUME, JSONObject())
        return request
    }

    fun makeSetVolumeRequestBody(foregroundMuteValue: Boolean?,
                                 foregroundVolumeUnit: String?, foregroundVolumeValue: Int?, backgroundMuteValue: Boolean?,
                                 backgroundVolumeUnit: String?, backgroundVolumeValue: Int?): JSONObject {
        val request = JSONObject()
        val setVolume = JSONObject()
        val volume = JSONObject()

        // A key is added only when its argument is non-null. For example, passing only
        // foregroundVolumeValue = 50 gives {"axac:SetVolume":{"Volume":{"ForegroundVolume":50}}}.
        // If every argument is null, the request still holds an empty Volume object.
        if (foregroundMuteValue != null) volume.put(VapixAudioControlApi.FOREGROUND_VOLUME_MUTE, foregroundMuteValue)
        if (foregroundVolumeValue != null) volume.put(VapixAudioControlApi.FOREGROUND_VOLUME, foregroundVolumeValue)
        if (foregroundVolumeUnit != null) volume.put(VapixAudioControlApi.FOREGROUND_VOLUME_UNIT, foregroundVolumeUnit)
        if (backgroundMuteValue != null) volume.put(VapixAudioControlApi.BACKGROUND_VOLUME_MUTE, backgroundMuteValue)
        if (backgroundVolumeValue != null) volume.put(VapixAudioControlApi.BACKGROUND_VOLUME, backgroundVolumeValue)
        if (backgroundVolumeUnit != null) volume.put(VapixAudioControlApi.BACKGROUND_VOLUME_UNIT, backgroundVolumeUnit)

        setVolume.put(VapixAudioControlApi.VOLUME, volume)
        request.put(VapixAudioControlApi.SET_VOLUME, setVolume)
        return request
    }

    /**
     * Like the volume getter, the body carries no parameters, only the method key.
     */
    fun makeGetControlCapabilitiesRequestBody(): JSONObject {
        val request = JSONObject()
        request.put(VapixAudioControlApi.GET_CONTROL_CAPABILITIES, JSONObject())
        return request
    }
}
