/*
 * Request body that carries only an alarm zone id.
 */
package com.dortedex.avhs.communication.models

data class AlarmZoneIdBody(
        val alarmzoneid: String
)
