/*
 * Builds the query-parameter maps for the export, export-to-external and job-status requests. Each
 * map sets schemaversion to 1 and adds optional values only when they are non-null. Times are
 * epoch milliseconds, formatted as UTC timestamps by one shared formatter.
 */
package com.dortedex.lib.vapix3.export

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

internal object RequestBuilder {
    const val EXPORT_CGI_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'"
    /**
     * The UTC zone keeps output independent of the device's local zone. For example, 0 formats as
     * 19700101T000000Z.
     */
    private val dateFormatter: SimpleDateFormat by lazy { SimpleDateFormat(EXPORT_CGI_DATE_FORMAT, Locale.US).apply { timeZone = SimpleTimeZone(0, "UTC") }}

    const val PARAM_SCHEMA_VERSION = "schemaversion"
    const val PARAM_RECORDING_ID = "recordingid"
    const val PARAM_DISK_ID = "diskid"
    const val PARAM_EXTERNAL_DISK_ID = "externaldiskid"
    const val PARAM_STARTTIME = "starttime"
    const val PARAM_STOPTIME = "stoptime"
    const val PARAM_EXPORT_FORMAT = "exportformat"
    const val PARAM_FILENAME = "filename"
    const val PARAM_FILEPATH = "filepath"
    const val PARAM_JOB_ID = "jobid"

    const val PARAM_ONE_VALUE = "1"
    const val PARAM_EXTERNAL_DISK_ID_VALUE = "USB_DISK"
    const val PARAM_MATROSKA_VALUE = "matroska"

    // Optional parameters (startTime, stopTime and filename) need to be passed as null values if no value has been set.
    // The export format has a default value.
    @JvmStatic
    fun makeExportParameters(
        recordingId: String,
        diskId: String,
        startTime: Long?,
        stopTime: Long?,
        filename: String?,
        exportFormat: String = PARAM_MATROSKA_VALUE
    ) = hashMapOf<String, String>().apply {
        // A HashMap keeps no insertion order, so callers must not rely on the order of the
        // parameters.
        put(PARAM_SCHEMA_VERSION, PARAM_ONE_VALUE)
        put(PARAM_RECORDING_ID, recordingId)
        put(PARAM_DISK_ID, diskId)
        put(PARAM_EXPORT_FORMAT, exportFormat)

        // Date(s) reads s as milliseconds since the epoch, so 1000 becomes 19700101T000001Z.
        startTime?.let { s ->
            put(PARAM_STARTTIME, dateFormatter.format(Date(s)))
        }

        stopTime?.let { s ->
            put(PARAM_STOPTIME, dateFormatter.format(Date(s)))
        }

        filename?.let { f ->
            put(PARAM_FILENAME, f)
        }
    }

    /**
     * Differs from makeExportParameters by adding externaldiskid and by sending filepath instead
     * of filename.
     */
    fun makeExportToExternalParameters(
        recordingId: String,
        diskId: String,
        startTime: Long?,
        stopTime: Long?,
        filepath: String?,
        exportFormat: String = PARAM_MATROSKA_VALUE,
        externalDiskId: String = PARAM_EXTERNAL_DISK_ID_VALUE
    ) = hashMapOf<String, String>().apply {
        put(PARAM_SCHEMA_VERSION, PARAM_ONE_VALUE)
        put(PARAM_RECORDING_ID, recordingId)
        put(PARAM_DISK_ID, diskId)
        put(PARAM_EXTERNAL_DISK_ID, externalDiskId)
        put(PARAM_EXPORT_FORMAT, exportFormat)

        startTime?.let { s ->
            put(PARAM_STARTTIME, dateFormatter.format(Date(s)))
        }

        stopTime?.let { s ->
            put(PARAM_STOPTIME, dateFormatter.format(Date(s)))
        }

        filepath?.let { f ->
            put(PARAM_FILEPATH, f)
        }
    }

    /**
     * Returns a read-only map; the job id is sent in decimal, so 42 becomes "42".
     */
    fun makeJobStatusParameters(jobId: Int) = mapOf(
        PARAM_JOB_ID to jobId.toString(),
        PARAM_SCHEMA_VERSION to PARAM_ONE_VALUE
    )
}
