/*
 * Gives analytics identifiers to model enums from other packages. Overloads share one private
 * wrapper, so each value reports its constant name in lower case.
 */
package com.dortedex.avhs.analytics

import com.dortedex.avhs.communication.NetworkHelper
import com.dortedex.avhs.data.AlarmZone
import com.dortedex.avhs.data.StorageType

import java.util.Locale

/**
 * Identifiers for model enums that do not implement [AnalyticsIdentifier]: the lower-case constant name.
 */
private fun identifier(value: Enum<*>) = object : AnalyticsIdentifier {
    // Locale.US keeps the lower-casing the same on every device locale; for example, ARMED becomes
    // armed.
    override fun analyticsIdentifier(): String = value.name.lowercase(Locale.US)
}

internal fun analytics(setting: AlarmZone.ArmSetting): AnalyticsIdentifier = identifier(setting)

internal fun analytics(networkType: NetworkHelper.NetworkType): AnalyticsIdentifier = identifier(networkType)

internal fun analytics(storageType: StorageType): AnalyticsIdentifier = identifier(storageType)
