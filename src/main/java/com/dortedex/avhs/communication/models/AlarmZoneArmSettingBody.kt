/*
 * Request body pairing an alarm zone id with the arm setting to apply.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.AlarmZone

data class AlarmZoneArmSettingBody(
        val alarmzoneid: String,
        val arm_setting: AlarmZone.ArmSetting
)
