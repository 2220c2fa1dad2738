/*
 * Request body that pairs a numeric site id with an alarm arm setting.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.AlarmZone

data class SiteArmSettingBody(val siteid: Int, val arm_setting: AlarmZone.ArmSetting)
