/*
 * Fetches a device's lens radial distortion coefficients and optical center through CGI requests
 * and maps the parsed responses into public data classes. Each call sends schemaversion=1 and runs
 * the request through CgiClient with the caller's cancellation token. In onSuccess it decodes the
 * response bytes as a string and hands them to ResponseParser; Bolts skips that continuation for
 * failed or cancelled tasks and passes their state on.
 */
package com.dortedex.lib.vapix3.lensparams

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

/**
 * The CgiClient defaults to a new instance, and the internal constructor lets code in this module
 * supply another.
 */
class LensParamsClient internal constructor(private val cgiClient: CgiClient = CgiClient()) {
    companion object {
        const val RADIAL_DISTORTION_PATH_CGI = "axis-cgi/lensparams/getradialdistortionparams.cgi"
        private const val PARAM_SCHEMA_VERSION = "schemaversion"
        const val OPTICAL_CENTER_PATH_CGI = "axis-cgi/lensparams/getopticalcenterparams.cgi"
        private const val PARAM_SCHEMA_VERSION_VALUE = "1"
    }

    fun getRadialDistortionParamsAsync(
        device: VapixDevice,
        ct: CancellationToken
    ): Task<List<CoefficientData>?> {
        val parameters = mapOf(PARAM_SCHEMA_VERSION to PARAM_SCHEMA_VERSION_VALUE)
        return cgiClient.getDataAsync(
            device,
            RADIAL_DISTORTION_PATH_CGI,
            parameters,
            ct
        )
            .onSuccess { t ->
                val result = String(t.result)
                // A null parse result stays null in the task rather than becoming an empty list,
                // and each parsed entry becomes one CoefficientData in the same order.
                ResponseParser.parseGetRadialDistortionParamsResponse(
                    result
                )
                    ?.map { param ->
                        return@map CoefficientData(
                            param.coeffName,
                            param.coeffValue
                        )
                    }
            }
    }

    fun getOpticalCenterParamsAsync(
        device: VapixDevice,
        ct: CancellationToken
    ): Task<CoordinateData?> {
        val parameters = mapOf(PARAM_SCHEMA_VERSION to PARAM_SCHEMA_VERSION_VALUE)
        return cgiClient.getDataAsync(
            device,
            OPTICAL_CENTER_PATH_CGI,
            parameters,
            ct
        )
            .onSuccess { t ->
                val result = String(t.result)
                // A null parse result gives a null CoordinateData.
                ResponseParser.parseGetOpticalCenterParamsResponse(
                    result
                )
                    ?.let { param ->
                        return@let CoordinateData(
                            param.opticalCenterX,
                            param.opticalCenterY
                        )
                    }
            }
    }
}
