/*
 * Plain value holder pairing a channel's id and name with its value.
 */
package com.dortedex.avhs.data

data class CommunicationChannel(
    val id: String,
    val name: String,
    val value: String
)
