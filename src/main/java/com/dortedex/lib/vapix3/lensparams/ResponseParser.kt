/*
 * Deserializes lens parameter XML responses into nested data classes with the Simple XML Persister
 * and turns error payloads into exceptions. Each public parse method reads the whole string into a
 * LensParamsResponse and rejects a document that has neither a Success nor an Error element. It
 * then calls throwIfError before walking down to the requested payload. The data classes mirror
 * the XML tree: the root holds Success or Error, and Success holds radial distortion coefficients
 * or optical center coordinates. Non-strict roots let unknown elements pass without failing the
 * read.
 */
package com.dortedex.lib.vapix3.lensparams

import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.core.Persister

class ResponseParser {

    companion object {

        /**
         * Error code that marks the caller's request as invalid; any other code, or a missing one,
         * is reported as a bad server response instead.
         */
        private const val INVALID_REQUEST_ERROR_CODE = 2

        @Throws(InvalidServerResponseVapixException::class, InvalidRequestVapixException::class)
        fun parseGetRadialDistortionParamsResponse(response: String): List<GetRadialDistortionParams.CoefficientData>? {
            var root: LensParamsResponse? = null
            // Any parser failure, such as malformed XML or a missing required child element, is
            // wrapped as InvalidServerResponseVapixException carrying the raw response text.
            try {
                root = Persister().read(LensParamsResponse::class.java, response)
            } catch (e: Exception) {
                throw InvalidServerResponseVapixException("Deserialization failed for response: $response", e)
            }
            // The null-safe check also covers a null read result. A response with both Success and
            // Error passes here, and throwIfError then raises on the Error.
            if (root?.lensParamsSuccess == null && root?.error == null) {
                throw InvalidServerResponseVapixException("Unrecognized lens param xml format, response: $response")
            }
            throwIfError(root)
            // Returns null when Success lacks GetRadialDistortionParamsSuccess, for example when
            // the reply answers an optical center request instead.
            return root?.lensParamsSuccess?.radialDistortion?.coefficientDatas
        }

        @Throws(InvalidServerResponseVapixException::class, InvalidRequestVapixException::class)
        fun parseGetOpticalCenterParamsResponse(response: String): GetOpticalCenterParams.CoordinateData? {
            var root: LensParamsResponse? = null
            try {
                root = Persister().read(LensParamsResponse::class.java, response)
            } catch (e: Exception) {
                throw InvalidServerResponseVapixException("Failed to deserialize lens param response: $response", e)
            }
            if (root?.lensParamsSuccess == null && root?.error == null) {
                throw InvalidServerResponseVapixException("Unrecognized lens param xml format, response: $response")
            }
            throwIfError(root)
            // Returns null when Success lacks GetOpticalCenterSuccess, for example when the reply
            // carries radial distortion data instead.
            return root?.lensParamsSuccess?.opticalCenter?.coordinateData
        }

        @Throws(Throwable::class)
        private fun throwIfError(root: ResponseParser.LensParamsResponse?) {
            if (root?.error != null) {
                val errorCode = root.error?.generalError?.errorCode
                val errorDescription = root.error?.generalError?.errorDescription
                // Example: ErrorCode 2 gives InvalidRequestVapixException. ErrorCode 5, or an
                // Error with no GeneralError, gives InvalidServerResponseVapixException, and the
                // message then shows null for any missing part.
                if (errorCode != null && errorCode == ResponseParser.INVALID_REQUEST_ERROR_CODE) {
                    throw InvalidRequestVapixException(ResponseParser.createExceptionMessage(errorCode, errorDescription))
                } else {
                    throw InvalidServerResponseVapixException(ResponseParser.createExceptionMessage(errorCode, errorDescription))
                }
            }
        }

        private fun createExceptionMessage(errorCode: Int?, errorDescription: String?): String {
            return "Invalid lens param request with error code: $errorCode, and description: $errorDescription}"
        }
    }

    /**
     * Both children are optional so one root class parses both success and error replies; the
     * parse methods decide which one was present.
     */
    @Root(name = "LensParamsResponse", strict = false)
    data class LensParamsResponse @JvmOverloads constructor(

            @field:Element(name = "Success", required = false)
            var lensParamsSuccess: ResponseParser.LensParamsSuccess? = null,

            @field:Element(name = "Error", required = false)
            var error: ResponseParser.Error? = null
    )

    @Root(name = "Success", strict = false)
    data class LensParamsSuccess @JvmOverloads constructor(

            @field:Element(name = "GetRadialDistortionParamsSuccess", required = false)
            var radialDistortion: ResponseParser.GetRadialDistortionParams? = null,

            @field:Element(name = "GetOpticalCenterSuccess", required = false)
            var opticalCenter: ResponseParser.GetOpticalCenterParams? = null
    )

    @Root(name = "Error", strict = false)
    data class Error @JvmOverloads constructor(

            @field:Element(name = "GeneralError", required = false)
            var generalError: ResponseParser.Error.GeneralError? = null
    ) {
        data class GeneralError @JvmOverloads constructor(

                @field:Element(name = "ErrorCode", required = false)
                var errorCode: Int? = null,

                @field:Element(name = "ErrorDescription", required = false)
                var errorDescription: String? = null
        )
    }

    @Root(name = "GetRadialDistortionParamsSuccess", strict = false)
    data class GetRadialDistortionParams @JvmOverloads constructor(

            @field:ElementList(name = "", inline = true, entry = "CoefficientData", required = false)
            var coefficientDatas: List<ResponseParser.GetRadialDistortionParams.CoefficientData>? = null
    ) {

        /**
         * CoeffName and CoeffValue are required by default, so an entry missing either one fails
         * the whole read and surfaces as a server response exception.
         */
        @Root(name = "CoefficientData", strict = false)
        data class CoefficientData @JvmOverloads constructor(
                @field:Element(name = "CoeffName") var coeffName: String? = null,
                @field:Element(name = "CoeffValue") var coeffValue: Double? = null
        )
    }

    /**
     * CoordinateData is required, so a GetOpticalCenterSuccess without it fails deserialization
     * rather than yielding null coordinates.
     */
    @Root(name = "GetOpticalCenterSuccess", strict = false)
    data class GetOpticalCenterParams @JvmOverloads constructor(

            @field:Element(name = "CoordinateData")
            var coordinateData: ResponseParser.GetOpticalCenterParams.CoordinateData? = null
    ) {

        /**
         * XCoordinate and YCoordinate are both required; a coordinate that is missing or not
         * numeric fails the read.
         */
        @Root(name = "CoordinateData", strict = false)
        data class CoordinateData @JvmOverloads constructor(

                @field:Element(name = "XCoordinate") var opticalCenterX: Double? = null,
                @field:Element(name = "YCoordinate") var opticalCenterY: Double? = null
        )
    }
}
