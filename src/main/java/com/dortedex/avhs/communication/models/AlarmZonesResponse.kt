/*
 * Holds the alarm zones as received and maps each entry into an AlarmZone. The raw arm setting
 * string becomes an enum value, with UNKNOWN for anything that cannot be parsed.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.AlarmZone
import com.dortedex.lib.log.AxisLog

import java.util.Locale

data class AlarmZonesResponse(
        val alarm_zones: List<AlarmZoneResponse>
) : ApiModellable<List<AlarmZone>> {
    override fun toModel(): List<AlarmZone> {
        return alarm_zones.map {
            AlarmZone(
                    it.alarmzoneid,
                    it.name,
                    it.armed,
                    parseArmSetting(it.arm_setting),
                    it.devices
            )
        }
    }

    /**
     * Parses the given string as a [AlarmZone.ArmSetting], falling back to [AlarmZone.ArmSetting.UNKNOWN]
     * if the given string does not match any of the possibilities.
     */
    private fun parseArmSetting(armSetting: String?): AlarmZone.ArmSetting {
        // A null string skips this block. The return inside apply leaves the whole function, so
        // the fallback below is reached only for null.
        armSetting?.apply {
            return try {
                // Uppercasing with Locale.US lets lowercase input match the constant names without
                // locale-specific letter changes.
                AlarmZone.ArmSetting.valueOf(this.toUpperCase(Locale.US))
            } catch(ex: IllegalArgumentException) {
                AxisLog.e("Can't parse ArmSetting from: $this")
                AlarmZone.ArmSetting.UNKNOWN
            }
        }

        return AlarmZone.ArmSetting.UNKNOWN
    }

    data class AlarmZoneResponse(
            val alarmzoneid: String,
            val name: String,
            val armed: Boolean?,
            val arm_setting: String?,
            val devices: List<String>
    )
}
