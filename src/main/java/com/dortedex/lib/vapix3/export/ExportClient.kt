/*
 * Sends recording-export requests to a device through CgiClient and turns the replies into
 * results. exportEventAsync streams a recording back over an open connection and writes it to a
 * local file. exportEventToExternalAsync asks the device to write the recording to an external
 * disk and returns an Int parsed from the reply. getJobStatusAsync reads an export job's status.
 * Every call builds its query map with RequestBuilder, and the two data calls decode the reply
 * bytes as UTF-8 before ResponseParser reads them.
 */
package com.dortedex.lib.vapix3.export

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

internal class ExportClient(private val cgiClient: CgiClient = CgiClient()) {

    companion object {
        private const val EXPORT_CGI_PATH = "axis-cgi/record/export/exportrecording.cgi"
        private const val EXPORT_TO_EXTERNAL_CGI_PATH = "axis-cgi/record/export/exporttoexternal.cgi"
        private const val GET_JOB_STATUS_CGI_PATH = "axis-cgi/record/export/getjobstatus.cgi"
    }

    // The returned task completes only after the whole stream has been saved to the given path.
    // Cancellation is checked once the connection has been closed.
    fun exportEventAsync(
        device: VapixDevice,
        recordingId: String,
        diskId: String,
        startTime: Long?,
        stopTime: Long?,
        pathToStoreFetchedRecording: String,
        ct: CancellationToken
    ): Task<String> {
        // The filename argument is null, so no filename parameter is sent; start and stop times
        // are sent only when they are non-null.
        val exportParameters = RequestBuilder.makeExportParameters(recordingId, diskId, startTime, stopTime, null)

        return cgiClient.getExportConnectionAsync(device, EXPORT_CGI_PATH, exportParameters, ct)
            .onSuccess {
                // With Bolts onSuccess, this block runs only if the connection task succeeded. The
                // task's String result is whatever saveToFile returns.
                val connection = it.result

                try {
                    AxisLog.d("Connected successfully, starting to save stream.")

                    val fileSaver = FileSaver()
                    fileSaver.saveToFile(connection.inputStream, pathToStoreFetchedRecording)
                } finally {
                    // Runs even when saving throws, so the connection is always closed. If
                    // cancellation was requested, the cancellation exception is thrown after
                    // closing and replaces any error from saving.
                    connection.disconnect()
                    ct.throwIfCancellationRequested()
                }
            }
    }

    fun exportEventToExternalAsync(
        device: VapixDevice,
        recordingId: String,
        diskId: String,
        filepath: String,
        startTime: Long?,
        stopTime: Long?,
        ct: CancellationToken?
    ): Task<Int> {
        // exportFormat and externalDiskId keep their defaults, matroska and USB_DISK.
        val exportParameters = RequestBuilder.makeExportToExternalParameters(
            recordingId = recordingId,
            diskId = diskId,
            startTime = startTime,
            stopTime = stopTime,
            filepath = filepath
        )

        // Unlike exportEventAsync, a null token is accepted here.
        return cgiClient.getDataAsync(device, EXPORT_TO_EXTERNAL_CGI_PATH, exportParameters, ct)
            .onSuccess { ResponseParser.parseExportToExternalResponse(String(it.result)) }
    }

    /**
     * Sends the job id with schemaversion 1 and parses the reply text into an ExportJobStatus.
     */
    fun getJobStatusAsync(device: VapixDevice, jobId: Int, ct: CancellationToken?): Task<ExportJobStatus> =
        cgiClient.getDataAsync(device, GET_JOB_STATUS_CGI_PATH, RequestBuilder.makeJobStatusParameters(jobId), ct)
            .onSuccess { ResponseParser.parseGetJobStatusResponse(String(it.result)) }
}
