package com.dortedex.avhs.communication.models

import com.dortedex.avhs.communication.ModelConversionException

import java.net.URL

/**
 * Proxy tunnel URL response from the AVHS API.
 *
 * @property devices Contains the map of devices of which the unique device contains the proxy tunnel.
 */
data class ProxyUrlResponse(val devices: Map<String, DeviceResponse>): ApiModellable<URL> {
    /**
     * Throws ModelConversionException when unwrap cannot take a device from the devices map.
     */
    @Throws(ModelConversionException::class)
    override fun toModel(): URL {
        // unwrap takes the device from the "devices" map; its url is the tunnel address returned.
        return unwrap(devices, "devices", javaClass).url
    }

    /**
     * Holds the url of the proxy tunnel.
     *
     * @property url The url of the proxy tunnel.
     */
    data class DeviceResponse(val url: URL)
}
