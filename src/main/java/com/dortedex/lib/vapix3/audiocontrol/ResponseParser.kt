/*
 * Converts audio control JSON replies into VolumeData and CapabilitiesData. Both parsers read
 * required keys with the throwing org.json getters. Malformed text, a missing key or a value of
 * the wrong type therefore raises JSONException, which is rewrapped as
 * InvalidServerResponseVapixException so callers see a single failure type.
 */
package com.dortedex.lib.vapix3.audiocontrol

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import org.json.JSONException
import org.json.JSONObject

object ResponseParser {

    fun parseGetVolume(response: String): VolumeData {
        try {
            val root = JSONObject(response)
            val volume = root.getJSONObject(VapixAudioControlApi.VOLUME)
            // All six fields are required, and no default fills in for an absent one. The reply's
            // top-level Volume object must be present too.
            val fgVolume: Int = volume.getInt(VapixAudioControlApi.FOREGROUND_VOLUME)
            val fgVolumeUnit = volume.getString(VapixAudioControlApi.FOREGROUND_VOLUME_UNIT)
            val fgMute = volume.getBoolean(VapixAudioControlApi.FOREGROUND_VOLUME_MUTE)
            val bgVolume: Int = volume.getInt(VapixAudioControlApi.BACKGROUND_VOLUME)
            val bgVolumeUnit = volume.getString(VapixAudioControlApi.BACKGROUND_VOLUME_UNIT)
            val bgMute = volume.getBoolean(VapixAudioControlApi.BACKGROUND_VOLUME_MUTE)
            return VolumeData(fgVolume, fgVolumeUnit, fgMute, bgVolume, bgVolumeUnit, bgMute)
        } catch (e: JSONException) {
            throw InvalidServerResponseVapixException(e)
        }
    }

    fun parseGetControlCapabilities(response: String): CapabilitiesData {
        try {
            val root = JSONObject(response)
            val capObj = root.getJSONObject(VapixAudioControlApi.CAPABILITIES)
            val rangesArray = capObj.getJSONArray(VapixAudioControlApi.VOLUME_RANGES)
            val ranges = ArrayList<VolumeRangeData>()
            val len = rangesArray.length()
            // An empty VolumeRanges array yields an empty list rather than an error.
            for (i in 0 until len) {
                val vrObj = rangesArray.getJSONObject(i)
                val unit = vrObj.getString(VapixAudioControlApi.VOLUME_RANGE_UNIT)
                val maxValue: Int = vrObj.getInt(VapixAudioControlApi.MAX_VALUE)
                val minValue: Int = vrObj.getInt(VapixAudioControlApi.MIN_VALUE)
                // Max is read before min, but the values are passed as unit, min, max. For
                // example, {"Unit":"dB","MaxValue":10,"MinValue":-20} becomes
                // VolumeRangeData("dB", -20, 10).
                ranges.add(VolumeRangeData(unit, minValue, maxValue))
            }
            return CapabilitiesData(ranges)
        } catch (e: JSONException) {
            throw InvalidServerResponseVapixException(e)
        }
    }
}
