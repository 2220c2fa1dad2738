/*
 * Records when a stream URL was created and reports whether it is still usable.
 */
package com.dortedex.avhs.data

data class StreamingInfo(val url: String) {

    private val creationTimeMillis = System.currentTimeMillis()

    fun isUrlValid(timeoutSeconds: Int): Boolean {
        // Example: timeoutSeconds 30 allows 31000 ms after creation.
        val totalTimeOut = EXPECTED_STREAM_START_DELAY_MILLIS + (timeoutSeconds * 1000)
        return (creationTimeMillis + totalTimeOut) >= System.currentTimeMillis()
    }

    companion object {
        private const val EXPECTED_STREAM_START_DELAY_MILLIS = 1000
    }

}
