/*
 * Holds a device id, an action string and an integer port id as immutable values.
 */
package com.dortedex.avhs.communication.models

data class OutputStateBody(
        val deviceid: String,
        val action: String,
        val portid: Int
)
