package com.dortedex.avhs.communication.models

import com.dortedex.avhs.communication.ModelConversionException

/**
 * Media container created response from the AVHS API.
 *
 * @property media Contains the created and returned media container
 */
data class MediaContainerCreateResponse(val media: Map<String, ContainerIdResponse>): ApiModellable<String> {
    /**
     * Throws ModelConversionException when unwrap cannot take a container from the media map.
     */
    @Throws(ModelConversionException::class)
    override fun toModel(): String {
        // unwrap takes the container from the "media" map; only its id is returned to the caller.
        return unwrap(media, "media", javaClass).id
    }

    /**
     * Holds the id of a created media container.
     *
     * @property id The id of the created media container
     */
    data class ContainerIdResponse(val id: String)
}
