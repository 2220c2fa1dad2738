/*
 * Wraps site and alarm zone requests in Bolts background tasks, resolving the shared client when
 * each task runs. Arm settings can be changed for a whole site by its Int id or for one zone by
 * its String id, and both tasks complete with null.
 */
package com.dortedex.avhs.communication.clients.async

import bolts.CancellationToken
import bolts.Task

import com.dortedex.avhs.communication.ApiClient
import com.dortedex.avhs.communication.ApiError
import com.dortedex.avhs.communication.ApiErrorException
import com.dortedex.avhs.data.AlarmZone
import com.dortedex.avhs.data.Site

/**
 * Runs the site calls of [ApiClient.shared] in the background.
 */
class SiteAsyncClient {
    private val apiClient: ApiClient
        get() = ApiClient.shared ?: throw ApiErrorException(ApiError.SETUP_ERROR, "ApiClient.shared does not exist")

    fun retrieveSite(siteId: Int, ct: CancellationToken?): Task<Site> =
            Task.callInBackground({ apiClient.retrieveSite(siteId, ct) }, ct)

    fun retrieveAlarmZones(siteId: Int, ct: CancellationToken?): Task<List<AlarmZone>> =
            Task.callInBackground({ apiClient.retrieveAlarmZones(siteId, ct) }, ct)

    /**
     * Takes one zone id but still yields a list, because that is what the client call returns.
     */
    fun retrieveAlarmZone(alarmZoneId: String, ct: CancellationToken?): Task<List<AlarmZone>> =
            Task.callInBackground({ apiClient.retrieveAlarmZone(alarmZoneId, ct) }, ct)

    /**
     * Kotlin picks the overload from the id's type, so an Int id targets the site rather than one
     * zone.
     */
    fun updateArmSetting(siteId: Int, armSetting: AlarmZone.ArmSetting, ct: CancellationToken?): Task<Void> =
            Task.callInBackground<Void>({ apiClient.updateArmSetting(siteId, armSetting, ct); null }, ct)

    fun updateArmSetting(alarmZoneId: String, armSetting: AlarmZone.ArmSetting, ct: CancellationToken?): Task<Void> =
            Task.callInBackground<Void>({ apiClient.updateArmSetting(alarmZoneId, armSetting, ct); null }, ct)
}
