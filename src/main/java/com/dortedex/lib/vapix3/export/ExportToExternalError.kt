/*
 * Lists the error codes an external export can report; fromErrorCode returns the matching entry,
 * or null when the code is null or unlisted.
 */
package com.dortedex.lib.vapix3.export

enum class ExportToExternalError(val errorCode: Int) {
    NO_RECORDING_FOUND(110),
    INVALID_EXPORT_FORMAT(170),
    JOB_ID_NOT_FOUND(190),
    INVALID_EXTERNAL_DISK(200),
    UNUSABLE_EXTERNAL_DISK(210),
    MAXIMUM_NUMBER_JOBS_REACHED(220),
    INVALID_FILE_PATH(230);

    companion object {
        fun fromErrorCode(errorCode: Int?): ExportToExternalError? =
            errorCode?.let { c -> values().associateBy(ExportToExternalError::errorCode)[c] }
    }
}
