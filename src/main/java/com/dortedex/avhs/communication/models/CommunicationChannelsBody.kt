/*
 * JSON:API request body that registers a communication channel; it defaults to an Android
 * notification token entry, so only value must be supplied.
 */
package com.dortedex.avhs.communication.models

import com.github.jasminb.jsonapi.annotations.Type

@Type("communicationChannels")
data class CommunicationChannelsBody(
        val channelType: String = "androidNotificationToken",
        val name: String = "name",
        val value: String
) : BaseModel()
