/*
 * Maps an event list response to Event objects, flattening the nested codec to just its video
 * name.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.Event

data class EventsResponse(val events: EventListResponse) : ApiModellable<List<Event>> {
    override fun toModel(): List<Event> {
        // The keys under items are dropped, and only the item values become events.
        return events.items.values.map {
            Event(id = it.id, startTime = it.starttime, endTime = it.endtime, ongoing = it.ongoing, type = it.type, resolution = it.resolution, codec = it.codec.video, frameRate = it.framerate)
        }
    }

    data class EventListResponse(val items: Map<String, ItemResponse>)
    /**
     * Start and end times are passed into Event as given, with no unit conversion.
     */
    data class ItemResponse(val id: String, val starttime: Long, val endtime: Long, val ongoing: Boolean, val type: String, val resolution: String, val codec: Codec, val framerate: Int)
    data class Codec(val video: String)
}
