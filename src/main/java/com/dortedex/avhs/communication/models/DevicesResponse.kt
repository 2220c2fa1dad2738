/*
 * Converts a map of raw device records into a list of Device objects, dropping the map keys.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.Device

data class DevicesResponse(val devices: Map<String, DeviceResponse>) : ApiModellable<List<Device>> {
    override fun toModel(): List<Device> {
        // A non-numeric site id becomes null and a missing model becomes an empty string, so
        // neither stops the conversion.
        return devices.values.map {
            // An empty alarm zone id means the device has no alarm zone
            Device(it.id, it.name, it.version, it.model.orEmpty(), it.wan_ip, it.lan_ip, it.connected, it.enabled, it.alarmzoneid.takeIf { zone -> zone.isNotEmpty() }, it.siteid.toIntOrNull(), it.ptz_digital_enabled)
        }
    }

    data class DeviceResponse(val id: String, val name: String, val siteid: String, val alarmzoneid: String, val version: String, val model: String?, val type: String, val enabled: Boolean, val connected: Boolean, val lan_ip: String?, val wan_ip: String?, val ptz_digital_enabled: Boolean)
}
