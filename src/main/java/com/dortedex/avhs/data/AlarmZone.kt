/*
 * Describes an alarm zone that is equal to another by id but sorts by name; Gson reads the arm
 * setting from lowercase JSON values.
 */
package com.dortedex.avhs.data

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class AlarmZone(
        val alarmZoneId: String,
        val name: String,
        val armed: Boolean?,
        val armSetting: ArmSetting,
        val deviceIds: List<String>
) : Comparable<AlarmZone> {

    /**
     * Only the id counts, so an updated copy with a new name or arm state still matches the old
     * zone.
     */
    override fun equals(other: Any?): Boolean {
        val otherZone = other as AlarmZone?
        return alarmZoneId == otherZone?.alarmZoneId
    }

    override fun hashCode(): Int {
        return alarmZoneId.hashCode()
    }

    enum class ArmSetting {
        @SerializedName("schedule") SCHEDULE,
        @SerializedName("armed") ARMED,
        @SerializedName("disarmed") DISARMED,
        UNKNOWN;

        override fun toString(): String {
            return this.name.toLowerCase(Locale.US)
        }
    }

    override fun compareTo(other: AlarmZone): Int {
        return name.compareTo(other.name)
    }
}
