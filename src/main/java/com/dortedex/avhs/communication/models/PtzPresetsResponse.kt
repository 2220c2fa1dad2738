/*
 * Converts a presets reply into a map from video source index to that source's PTZ presets,
 * reading the videosources of the DevicesResponse that unwrap returns for the devices map.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.communication.ModelConversionException
import com.dortedex.lib.ptz.communication.PtzPreset

data class PtzPresetsResponse(
  val devices: Map<String, DevicesResponse>
) : ApiModellable<Map<Int, List<PtzPreset>>> {
  @Throws(ModelConversionException::class)
  override fun toModel(): Map<Int, List<PtzPreset>> = unwrap(devices, "devices", javaClass)
    .videosources.map { (index, sourcesResponse) ->
      index to (sourcesResponse.presets?.values?.map {
        PtzPreset(it.id, it.name)
      } ?: listOf())
    }.toMap()

  data class DevicesResponse(val videosources: Map<Int, VideoSourcesResponse>)
  data class VideoSourcesResponse(val presets: Map<Int, PtzPresetResponse>?)
  data class PtzPresetResponse(val id: Int, val name: String)
}
