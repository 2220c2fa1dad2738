/*
 * Turns the XML body returned by the virtual input activate and deactivate requests into a Boolean
 * or an exception. parseVirtualInputResponse reads the text with the Simple XML Persister into the
 * nested response classes below. Their non-strict roots and optional elements let unknown or
 * absent tags pass as null. It rejects a body with neither Success nor Error, and maps any Error
 * to one of three exceptions by its code. Otherwise it reads the StateChanged text of either
 * success element. The object holds no state, so calls need no order.
 */
package com.dortedex.lib.vapix3.virtualinput

import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.core.Persister

internal object ResponseParser {

    private const val VIRTUAL_PORT_NOT_FOUND_ERROR_CODE = 20
    private const val MISSING_ARGUMENT_ERROR_CODE = 2


    /**
     * Both children are nullable, and the parser treats both being null as an unrecognized format.
     */
    @Root(name="VirtualInputResponse", strict = false)
    data class VirtualInputResponse @JvmOverloads constructor(

            @field:Element(name = "Success", required = false)
            var success: VirtualInputResponseSuccess? = null,

            @field:Element(name = "Error", required = false)
            var error: VirtualInputResponseError? = null
    )

    @Root(name = "Success", strict = false)
    data class VirtualInputResponseSuccess @JvmOverloads constructor(

            @field:Element(name = "ActivateSuccess", required = false)
            var activateSuccess: ActivateSuccess? = null,

            @field:Element(name = "DeactivateSuccess", required = false)
            var deactivateSuccess: DeactivateSuccess? = null)

    @Root(name = "ActivateSuccess", strict = false)
    data class ActivateSuccess(
            @field:Element(name = "StateChanged", required = false)
            var stateChanged: String? = null)

    @Root(name = "DeactivateSuccess", strict = false)
    data class DeactivateSuccess(

            @field:Element(name = "StateChanged", required = false)
            var stateChanged: String? = null)

    @Root(name = "Error", strict = false)
    data class VirtualInputResponseError(

            @field:Element(name = "GeneralError", required = false)
            var generalError: GeneralError? = null) {

        /**
         * ErrorCode is read as an Int so it can be compared directly with the two error code
         * constants.
         */
        data class GeneralError @JvmOverloads constructor(

                @field:Element(name = "ErrorCode", required = false)
                var errorCode: Int? = null,

                @field:Element(name = "ErrorDescription", required = false)
                var errorDescription: String? = null)
    }


    @Throws(InvalidServerResponseVapixException::class,
            VirtualPortNotFoundException::class,
            InvalidRequestVapixException::class)
    fun parseVirtualInputResponse(response: String): Boolean {

        val virtualInputResponse: VirtualInputResponse?

        try {
            // Any failure of the read, including malformed XML, is wrapped with the raw response
            // text attached.
            virtualInputResponse = Persister().read(VirtualInputResponse::class.java, response)
        } catch (e: Exception) {
            throw InvalidServerResponseVapixException("Failed to deserialize virtual input response: $response", e)
        }

        if (virtualInputResponse?.success == null && virtualInputResponse?.error == null) {
            throw InvalidServerResponseVapixException("Unrecognized virtual input xml format, response: $response")
        }

        // The check above guarantees a non-null response here, so the !! cannot throw.
        val success = virtualInputResponse!!.success

        var activatedStateChange: String? = null
        success?.activateSuccess?.stateChanged?.let { activatedStateChange = it }

        var deactivatedStateChange: String? = null
        success?.deactivateSuccess?.stateChanged?.let { deactivatedStateChange = it }

        // An Error element takes precedence even when Success is also present, and every branch
        // throws.
        virtualInputResponse.error?.let {

            val errorCode = it.generalError?.errorCode
            val errorDescription = it.generalError?.errorDescription

            // A null or unrecognized code falls through to the generic
            // InvalidServerResponseVapixException.
            if (errorCode == MISSING_ARGUMENT_ERROR_CODE) {
                throw InvalidRequestVapixException(createExceptionMessage(errorCode, errorDescription))
            } else if (errorCode == VIRTUAL_PORT_NOT_FOUND_ERROR_CODE) {
                throw VirtualPortNotFoundException(errorDescription)
            } else {
                throw InvalidServerResponseVapixException(createExceptionMessage(errorCode, errorDescription))
            }
        }

        // Matching is by substring and true is checked first, so activate "false" with deactivate
        // "true" returns true.
        if ((activatedStateChange?.contains("true") == true) || ((deactivatedStateChange?.contains("true") == true))) {
            return true
        }

        if ((activatedStateChange?.contains("false") == true) || ((deactivatedStateChange?.contains("false") == true))) {
            return false
        }

        // Reached when neither StateChanged text exists or neither contains true or false.
        throw InvalidServerResponseVapixException("StateChange in virtual input request was null, response :$response")
    }

    private fun createExceptionMessage(errorCode: Int?, errorDescription: String?): String {
        return "Invalid virtual input request with error code: $errorCode, and description: $errorDescription}"
    }

}
