/*
 * Pairs an export job's status with its progress; fromStatus matches status text exactly and
 * case-sensitively, giving null for null or unknown text.
 */
package com.dortedex.lib.vapix3.export

data class ExportJobStatus(
    val status: Status,
    val progress: Int
) {
    companion object {
        fun fromStatus(status: String?): Status? =
            status?.let { s -> Status.values().associateBy(Status::status)[s] }

        enum class Status(val status: String) {
            IN_PROGRESS("In Progress"),
            PROGRESS("Progress"),
            DONE("Done")
        }
    }
}
