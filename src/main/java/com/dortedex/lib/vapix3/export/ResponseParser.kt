/*
 * Turns the XML replies to recording-export calls into either a job id or an ExportJobStatus,
 * using Simple XML's Persister and the nested non-strict classes below. Both public parsers read
 * into the same ExportRecordingResponse root. Each one first deserializes, then requires its own
 * success element or a GeneralError, then lets throwIfError raise on an error before it reads the
 * success data. Parse failures and unexpected shapes become InvalidServerResponseVapixException.
 */
package com.dortedex.lib.vapix3.export

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.core.Persister

class ResponseParser {

    /**
     * With strict = false, unknown elements are ignored. Since every child is optional, a reply
     * holding none of them still parses and is rejected only by the shape checks in the parsers.
     */
    @Root(name = "ExportRecordingResponse", strict = false)
    data class ExportRecordingResponse @JvmOverloads constructor(
            @field:Element(name = "ExportToExternalSuccess", required = false) var exportToExternalSuccess: ExportToExternalSuccess? = null,
            @field:Element(name = "GetJobStatusSuccess", required = false) var getJobStatusSuccess: GetJobStatusSuccess? = null,
            @field:Element(name = "GeneralError", required = false) var error: GeneralError? = null
    )

    @Root(name = "ExportToExternalSuccess", strict = false)
    data class ExportToExternalSuccess(
            @field:Element(name = "ExportToExternal", required = false) var exportToExternal: ExportToExternal? = null
    )

    data class ExportToExternal(
            @field:Attribute(name = "JobId", required = false) var jobId: Int? = null
    )

    @Root(name = "GetJobStatusSuccess", strict = false)
    data class GetJobStatusSuccess(
            @field:Element(name = "JobStatus", required = false) var jobStatus: JobStatus? = null
    )

    /**
     * Both attributes are optional. A missing Progress leaves null here, which
     * parseGetJobStatusResponse then rejects.
     */
    data class JobStatus @JvmOverloads constructor(
            @field:Attribute(name = "Status", required = false) var status: String? = null,
            @field:Attribute(name = "Progress", required = false) var progress: Int? = null
    )

    @Root(name = "GeneralError", strict = false)
    data class GeneralError @JvmOverloads constructor(
            @field:Element(name = "ErrorCode", required = false) var errorCode: Int? = null,
            @field:Element(name = "ErrorDescription", required = false) var errorDescription: String? = null
    )

    companion object {
        // Returns null, without throwing, when the success element lacks ExportToExternal or its
        // JobId attribute.
        @Throws(InvalidServerResponseVapixException::class, InvalidRequestVapixException::class)
        fun parseExportToExternalResponse(response: String): Int? {
            val rootElement = try { Persister().read(ExportRecordingResponse::class.java, response) }
            catch (e: Exception) {
                throw InvalidServerResponseVapixException("Deserialization failed for response: $response", e)
            }

            // A reply with only GeneralError passes this check so that throwIfError can classify
            // it. If both a success element and an error are present, the error wins.
            if (rootElement?.exportToExternalSuccess == null && rootElement?.error == null) {
                throw InvalidServerResponseVapixException("Unrecognized export to external xml format, response: $response")
            }

            throwIfError(rootElement)

            return rootElement?.exportToExternalSuccess?.exportToExternal?.jobId
        }

        @Throws(InvalidServerResponseVapixException::class, InvalidRequestVapixException::class)
        fun parseGetJobStatusResponse(response: String): ExportJobStatus {
            val rootElement = try { Persister().read(ExportRecordingResponse::class.java, response) }
            catch (e: Exception) {
                throw InvalidServerResponseVapixException("Deserialization failed for response: $response", e)
            }

            if (rootElement?.getJobStatusSuccess == null && rootElement?.error == null) {
                throw InvalidServerResponseVapixException("Unrecognized export to external xml format, response: $response")
            }

            throwIfError(rootElement)

            // By this point getJobStatusSuccess is non-null, because a missing one with no error
            // threw above and an error threw in throwIfError. Only jobStatus itself can still be
            // absent.
            val status = if (rootElement?.getJobStatusSuccess != null && rootElement.getJobStatusSuccess?.jobStatus != null) rootElement.getJobStatusSuccess?.jobStatus?.status else null
            val progress = if (rootElement?.getJobStatusSuccess != null && rootElement.getJobStatusSuccess?.jobStatus != null) rootElement.getJobStatusSuccess?.jobStatus?.progress else null

            // Both a status that ExportJobStatus.fromStatus maps and a progress value are
            // required. For example, a JobStatus without Progress throws here.
            return ExportJobStatus.fromStatus(status)?.let { s ->
                progress?.let { ExportJobStatus(s, it) }
            } ?: throw InvalidServerResponseVapixException("Unrecognized status and progress of job, response: $response")
        }

        @Throws(InvalidRequestVapixException::class)
        private fun throwIfError(exportRecordingResponse: ExportRecordingResponse?) {
            // Does nothing when there is no GeneralError, so the caller goes on to the success
            // data.
            exportRecordingResponse?.error?.let {
                val errorDescription = it.errorDescription
                val errorCode = it.errorCode
                // This is shared by both parsers, so job-status errors are also mapped through
                // ExportToExternalError. Mapped codes become InvalidRequestVapixException carrying
                // the lowercased enum name. Codes it doesn't map become
                // InvalidServerResponseVapixException with the raw description as message.
                ExportToExternalError.fromErrorCode(errorCode)?.let { exportToExternalError ->
                    AxisLog.d("Invalid export to external request with error code: $errorCode, and description: $errorDescription}")
                    throw InvalidRequestVapixException(exportToExternalError.name.lowercase())
                } ?: throw InvalidServerResponseVapixException(errorDescription)
            }
        }
    }
}
