/*
 * Converts a devices response into ViewerCredentials by copying user and password from the
 * DeviceResponse that unwrap picks, which may throw ModelConversionException.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.communication.ModelConversionException
import com.dortedex.avhs.data.ViewerCredentials

data class ViewerCredentialsResponse(val devices: Map<String, DeviceResponse>) :
    ApiModellable<ViewerCredentials> {
    data class DeviceResponse(val user: String, val password: String)

    @Throws(ModelConversionException::class)
    override fun toModel(): ViewerCredentials =
        unwrap(devices, "devices", javaClass)
            .let { ViewerCredentials(it.user, it.password) }
}
