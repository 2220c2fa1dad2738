package com.dortedex.avhs.communication.models

/**
 * A response holding a number of relations between cameras and speakers.
 */
data class SpeakerRelationsResponse(val devices: List<SpeakerRelationResponse>) : ApiModellable<Map<String, List<String>>> {
    /**
     * A response holding relations from a camera id to a list of speaker ids.
     */
    data class SpeakerRelationResponse(val id: String, val related_speakers: List<SpeakerIdResponse>)

    /**
     * A response holding a speaker id.
     */
    data class SpeakerIdResponse(val deviceid: String)

    override fun toModel(): Map<String, List<String>> {
        /**
         * If two devices share an id, toMap keeps the last one's speakers; a camera without
         * related speakers maps to an empty list.
         */
        return devices.map { it.id to it.related_speakers.map { it.deviceid } }
                .toMap()
    }
}
