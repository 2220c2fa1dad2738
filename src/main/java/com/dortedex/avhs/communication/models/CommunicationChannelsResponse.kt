/*
 * Maps a JSON:API communicationChannels resource onto a CommunicationChannel, with every field
 * nullable so deserialization never fails on absent attributes.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.communication.ModelConversionException
import com.dortedex.avhs.data.CommunicationChannel
import com.github.jasminb.jsonapi.annotations.Type

@Type("communicationChannels")
data class CommunicationChannelsResponse(
        val channelType: String? = null,
        val name: String? = null,
        val value: String? = null
) : BaseModel(), ApiModellable<CommunicationChannel> {

    /**
     * channelType is dropped, and id is inherited from BaseModel. A missing id, name or value
     * throws ModelConversionException naming that field instead of building a partial model.
     */
    override fun toModel(): CommunicationChannel = CommunicationChannel(
            id ?: throw ModelConversionException("id", javaClass),
            name ?: throw ModelConversionException("name", javaClass),
            value ?: throw ModelConversionException("value", javaClass)
    )
}
