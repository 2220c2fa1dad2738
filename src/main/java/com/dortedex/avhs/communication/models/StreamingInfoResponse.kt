package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.StreamingInfo

/**
 * An response holding streaming information.
 */
data class StreamingInfoResponse(val media: Map<String, MediaResponse>) : ApiModellable<StreamingInfo> {

    /**
     * A response holding media information.
     */
    data class MediaResponse(val url: String)

    override fun toModel(): StreamingInfo {
        /**
         * The map keys are not used; only the unwrapped entry's url reaches StreamingInfo.
         */
        return StreamingInfo(unwrap(media, "media", javaClass).url)
    }
}
