/*
 * Holds a user's optional IP and alarm zone read and update rights.
 */
package com.dortedex.avhs.data

data class User(val ip: String?, val retrieveAlarmZoneRights: Boolean, val updateAlarmZoneRights: Boolean)
