/*
 * Turns server events into EventDb rows for one timebox. It scales the times down by 1000, drops
 * events without a positive width and height, with a codec other than h264 or with an unknown
 * storage type, and rejects corrupt ones. It then clips the rest to the timebox bounds while also
 * keeping their raw times, and closes ongoing events at the current wall-clock time.
 */
package com.dortedex.avhs.timeline

import com.dortedex.avhs.data.Event
import com.dortedex.avhs.data.StorageType
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.log.LogFormat
import com.dortedex.lib.media.data.ResolutionUtils
import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.timeline.TimeboxDb

object EventDbTransformer {
    fun transformEvents(
        events: List<Event>,
        timeBoxStartTime: Long,
        timeBoxEndTime: Long,
        timeboxDb: TimeboxDb
    ): List<EventDb> {
        // This is read once, so every ongoing event in the batch closes at the same instant.
        val nowTimeMillis = System.currentTimeMillis()

        // Transform from microseconds to milliseconds
        return events.map {
            it.copy(
                startTime = (it.startTime / 1000L),
                endTime = (it.endTime / 1000L)
            )
        }.filter {
            // Filtering things like 0x0 resolution, invalid codec and event types
            val parsedResolution = ResolutionUtils.parseResolution(it.resolution)
            (
                parsedResolution.width > 0 &&
                    parsedResolution.height > 0 &&
                    it.codec == "h264" &&
                    EventUtil.parseStorageType(it.type) != StorageType.UNKNOWN
                )
        }.filter {
            // Filtering corrupt events
            !isEventCorrupt(it.startTime, it.endTime, timeBoxStartTime, timeBoxEndTime, it.ongoing)
        }.map {
            val parsedResolution = ResolutionUtils.parseResolution(it.resolution)
            // Example: for a timebox of 1000–2000 ms, an event at 800–1500 ms becomes 1000–1500,
            // and the raw start 800 is still stored next to it.
            val sanitizedStartTime =
                if (it.startTime < timeBoxStartTime) timeBoxStartTime else it.startTime
            // An ongoing event ends now and a finished event ends at its own end, and in both
            // cases the end is capped at the timebox end.
            val sanitizedEndTime = if (it.ongoing) {
                when {
                    nowTimeMillis < timeBoxEndTime -> nowTimeMillis
                    else -> timeBoxEndTime
                }
            } else {
                when {
                    it.endTime < timeBoxEndTime -> it.endTime
                    else -> timeBoxEndTime
                }
            }
            // Unlike sanitizedEndTime, this raw end is not capped, so an ongoing event can end
            // past the timebox.
            val endTime =
                if (it.ongoing) {
                    nowTimeMillis
                } else {
                    it.endTime
                }
            EventDb(
                it.id,
                it.startTime,
                endTime,
                sanitizedStartTime,
                sanitizedEndTime,
                EventUtil.parseUiEventType(it.type),
                timeboxDb,
                it.type,
                parsedResolution.width,
                parsedResolution.height,
                it.frameRate
            )
        }
    }

    /**
     * An event is corrupt if it is finished and ends at or before its start, if it is finished and
     * lies wholly before the timebox, if it starts at or after the timebox end and ends after it,
     * or if it is ongoing but its start and end differ. Example: with a timebox of 1000–2000, a
     * finished event at 500–1000 is corrupt.
     */
    private fun isEventCorrupt(
        eventStartTime: Long,
        eventEndTime: Long,
        timeboxStartTime: Long,
        timeboxEndTime: Long,
        ongoing: Boolean
    ) = if ((eventStartTime >= eventEndTime && !ongoing) ||
        (eventStartTime < timeboxStartTime && eventEndTime <= timeboxStartTime && !ongoing) ||
        (eventStartTime >= timeboxEndTime && eventEndTime > timeboxEndTime) ||
        (eventStartTime != eventEndTime && ongoing)
    ) {
        AxisLog.w(
            "Corrupt event! Start: ${LogFormat.millisToString(eventStartTime)} " +
                "End: ${LogFormat.millisToString(eventEndTime)} Ongoing: $ongoing"
        )
        true
    } else {
        false
    }
}
