/*
 * Request body giving a time window, video sources and a result limit defaulting to 1000.
 */
package com.dortedex.avhs.communication.models

data class EventsBody(val starttime: Long, val stoptime: Long, val device_videosource: Array<String>, val limit: Int = 1000)
