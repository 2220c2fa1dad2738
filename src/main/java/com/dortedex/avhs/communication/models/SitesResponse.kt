/*
 * Converts a sites reply, keyed by number, into a list of Site objects; the outer keys are dropped
 * and the map's iteration order is kept.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.Site

data class SitesResponse(
  val sites: Map<Int, SiteResponse>
) : ApiModellable<List<Site>> {

  data class SiteResponse(
    val id: Int,
    val name: String,
    val devices: Map<String, DeviceResponse>
  )

  data class DeviceResponse(
    val id: String,
    val videosources: Int
  )

  override fun toModel(): List<Site> {
    return sites.values.map {
      // Device keys become a mutable set, while the second map is keyed by each device's own id
      // and holds its video source count, so a repeated id keeps the last count.
      Site(
        it.id,
        it.name,
        it.devices.keys.toMutableSet(),
        it.devices.values.map { device -> device.id to device.videosources }.toMap()
      )
    }
  }
}
