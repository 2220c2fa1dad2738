/*
 * Builds analytics events for login, password reset, PTZ, streaming, playback, export,
 * notifications, door station calls and dialogs, and hands each one to the shared
 * DataAnalyticsManager. Each log method fills an Android Bundle with its parameters and usually
 * marks it as success or error through addStatusToBundle. It then sends the bundle under a
 * category and name pair from EventBuilder.getEvent. Timed events need startMeasuring to be called
 * first with a TimeKey value; the matching log method reads that start time and removes it, so
 * each measurement is reported once. The multiview and door station factories return callbacks
 * that are run later with results from those libraries.
 */
package com.dortedex.avhs.analytics

import android.os.Bundle

import com.dortedex.avhs.URIType
import com.dortedex.avhs.cameraoverview.AlarmZonesUpdater
import com.dortedex.avhs.cameraoverview.SiteProvider
import com.dortedex.avhs.communication.NetworkHelper
import com.dortedex.avhs.data.AlarmZone
import com.dortedex.avhs.data.StorageType
import com.dortedex.avhs.data.StreamProfile
import com.dortedex.avhs.data.VideoMode
import com.dortedex.avhs.doorstation.DoorStationNotificationError
import com.dortedex.avhs.login.LoginHelper
import com.dortedex.avhs.notifications.NotificationType
import com.dortedex.avhs.repositories.SiteRepository
import com.dortedex.avhs.resetpassword.ResetPasswordHelper
import com.dortedex.avhs.storage.AccountsPrefsHelper
import com.dortedex.avhs.storage.SessionPrefsHelper
import com.dortedex.avhs.video.clients.LiveViewAudioTransmitter
import com.dortedex.avhs.video.export.ExportClipsClient
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.EventBuilder
import com.dortedex.lib.doorstation.analytics.DoorstationAnalytics
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.analytics.MultiviewAnalytics
import com.dortedex.lib.multiview.stream.measurement.MeasurementInfo
import com.dortedex.lib.multiview.stream.measurement.StreamMeasurement
import com.dortedex.lib.ptz.communication.PtzCommand
import com.dortedex.lib.streaming.StreamingMethod
import com.dortedex.lib.streaming.player.VideoPlayerError
import com.dortedex.lib.streaming.ui.ZoomDetectionListener

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object AnalyticsAPI {
    /**
     * Milliseconds in one day, 86,400,000, kept as a Double so the day count in
     * logCalendarTimeSelected keeps its fractional part.
     */
    private const val MILLIS_PER_DAY = (1000 * 60 * 60 * 24).toDouble()
    /**
     * Start times keyed by TimeKey values. A ConcurrentHashMap lets startMeasuring and the log
     * methods run on different threads. An entry stays until a log method for that key reads it or
     * startMeasuring overwrites it.
     */
    private val timestamps: MutableMap<String, Long> = ConcurrentHashMap()

    /**
     * Screen labels paired with readable names; none of the methods in this object read them.
     */
    enum class ScreenName(val niceName: String) {
        START("Start"),
        URI("Uri"),
        SITES("Site list"),
        ACCOUNT_DETAILS("Account details"),
        ACCOUNTS("Account list"),
        LOGIN("Login"),
        RESET_PASSWORD("Reset password"),
        PRIVACY("Privacy"),
        CAMERA_OVERVIEW("Camera overview"),
        LIVE("Live"),
        PLAYBACK("Playback"),
        EXPORT("Export"),
        EXPORTING_CLIPS("Exporting clips");
    }

    /**
     * Start measuring time for an event.
     * Valid keys are found in [TimeKey].
     */
    fun startMeasuring(key: String) {
        // Calling this again with the same key before the log call replaces the earlier start, so
        // the reported time runs from the latest call.
        timestamps[key] = System.currentTimeMillis()
    }

    fun logLoginSuccess(loginMode: LoginMode) {
        // Reads and removes the LOGIN start time. If startMeasuring(TimeKey.LOGIN) was not called,
        // the bundle has no time field and only a warning is logged.
        val bundle = getTimeMeasurePopulatedBundle(TimeKey.LOGIN)
        bundle.putString(Param.SERVER_VERSION, SessionPrefsHelper.getInstance().guardianVersion)
        // The account and site counts are read when success is logged, not when the login started.
        bundle.putInt(Param.NBR_ACCOUNTS, AccountsPrefsHelper.getInstance().accounts.size)
        bundle.putInt(Param.NBR_SITES, SiteRepository.sites.size)
        bundle.putString(Param.LOGIN_MODE, loginMode.analyticsIdentifier())
        addSuccessStatusToBundle(bundle)
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("auth", Event.LOGIN), bundle)
    }

    fun logLoginFailed(loginMode: LoginMode, event: LoginHelper.HelperEvent) {
        // Failure uses the same auth/login event name as success and also takes the LOGIN timer.
        // Only the status and reason fields tell the two apart.
        val bundle = getTimeMeasurePopulatedBundle(TimeKey.LOGIN)
        bundle.putString(Param.LOGIN_MODE, loginMode.analyticsIdentifier())
        addStatusToBundle(bundle, event.analyticsIdentifier())
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("auth", Event.LOGIN), bundle)
    }

    fun logLogOut() {
        // Events with no parameters use the logEvent overload that takes no bundle.
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("auth", Event.LOG_OUT))
    }

    fun logRemoveAccount() {
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("general", Event.REMOVE_ACCOUNT))
    }

    fun logResetPasswordSuccess() {
        // Password reset is not timed, so it starts from an empty bundle.
        val bundle = Bundle()
        addSuccessStatusToBundle(bundle)
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("auth", Event.RESET_PASSWORD), bundle)
    }

    fun logResetPasswordFailed(event: ResetPasswordHelper.HelperEvent) {
        val bundle = Bundle()
        addStatusToBundle(bundle, event.analyticsIdentifier())
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("auth", Event.RESET_PASSWORD), bundle)
    }

    fun logPtzSuccess(type: PtzCommand.CommandType?) {
        val bundle = Bundle()
        addSuccessStatusToBundle(bundle)
        // The nullable command type is mapped to an event name by AnalyticsApiHelper, so each PTZ
        // command type can become its own event under the ptz category.
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("ptz", AnalyticsApiHelper.getPtzCommandEvent(type)), bundle)
    }

    fun logPtzFailed(type: PtzCommand.CommandType?, exception: Exception) {
        val bundle = Bundle()
        // The exception is turned into a reason string by AnalyticsApiHelper and sent as an error
        // status.
        val reason = AnalyticsApiHelper.getExceptionReason(exception)
        addStatusToBundle(bundle, reason)
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("ptz", AnalyticsApiHelper.getPtzCommandEvent(type)), bundle)
    }

    fun logPtzModeChanged(enabled: Boolean, nbrPresets: Int) {
        val bundle = Bundle()
        // This event has no status field; it records only the new mode and the preset count.
        bundle.putBoolean(Param.ENABLED, enabled)
        bundle.putInt(Param.NBR_PRESETS, nbrPresets)
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("ptz", Event.MODE_CHANGED), bundle)
    }

    fun logTimelineZoom() {
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("timeline", "zoom"))
    }

    fun logTimelineScroll(timelineScrollDistance: Int) {
        // Uses the logEvent overload that takes a single key and value instead of a bundle.
        DataAnalyticsManager.getInstance().logEvent(
            EventBuilder.getEvent("timeline", "scroll"), "length", timelineScrollDistance
        )
    }

    fun logDeepLink(type: URIType) {
        // Reads and removes the DEEP_LINK start time before adding the link type.
        val bundle = getTimeMeasurePopulatedBundle(TimeKey.DEEP_LINK)
        bundle.putString(Param.TYPE, type.analyticsIdentifier())
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("general", Event.DEEP_LINK), bundle)
    }

    fun logArmDisarmSuccess(entireSite: Boolean, setting: AlarmZone.ArmSetting) {
        val bundle = Bundle()
        // The arm setting is converted through analytics(setting) before its identifier is read.
        // The same conversion is used by the failure variant below.
        bundle.putString(Param.TYPE, analytics(setting).analyticsIdentifier())
        bundle.putBoolean(Param.ENTIRE_SITE, entireSite)
        addSuccessStatusToBundle(bundle)
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("multiview", Event.ARM_DISARM), bundle)
    }

    fun logArmDisarmFailed(entireSite: Boolean, setting: AlarmZone.ArmSetting, event: AlarmZonesUpdater.ErrorEvent) {
        val bundle = Bundle()
        bundle.putString(Param.TYPE, analytics(setting).analyticsIdentifier())
        bundle.putBoolean(Param.ENTIRE_SITE, entireSite)
        addStatusToBundle(bundle, event.analyticsIdentifier())
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("multiview", Event.ARM_DISARM), bundle)
    }

    fun logCallOutSuccess(remote: Boolean) {
        // Success and failure both take the CALL_OUT_SESSION timer, so whichever is logged first
        // uses up the start time.
        val bundle = getTimeMeasurePopulatedBundle(TimeKey.CALL_OUT_SESSION)
        bundle.putString(Param.CONNECTION_TYPE, AnalyticsApiHelper.getConnectionType(remote))
        addSuccessStatusToBundle(bundle)
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("audio", Event.CALL_OUT), bundle)
    }

    fun logCallOutFailed(remote: Boolean, reason: LiveViewAudioTransmitter.ErrorListener.Reason) {
        val bundle = getTimeMeasurePopulatedBundle(TimeKey.CALL_OUT_SESSION)
        bundle.putString(Param.CONNECTION_TYPE, AnalyticsApiHelper.getConnectionType(remote))
        // The transmitter's failure reason is turned into a reason string by AnalyticsApiHelper.
        addStatusToBundle(bundle, AnalyticsApiHelper.getCallOutFailureReason(reason))
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("audio", Event.CALL_OUT), bundle)
    }

    /**
     * Logs stream result
     *
     * @param remote              Is the stream remote
     * @param mode                Playback or liveview
     * @param hasAudio            Indication if the stream has audio or not
     * @param networkType         Network type used for the stream
     * @param storageType         Storage type of the stream
     * @param deviceModel         the camera model name
     * @param streamingMethod     Protocol used for the stream
     * @param firstIFrameLost     Indicates if an I-frame was lost before stream started playing
     * @param measurementInfos    Times and types of measurements
     * @param videoPlayerError    null if the stream played OK, otherwise the error
     */
    fun logStream(
        remote: Boolean,
        mode: VideoMode,
        hasAudio: Boolean,
        networkType: NetworkHelper.NetworkType,
        storageType: StorageType,
        deviceModel: String,
        streamingMethod: StreamingMethod,
        firstIFrameLost: Boolean,
        measurementInfos: List<MeasurementInfo>,
        videoPlayerError: VideoPlayerError?
    ) {
        val bundle = Bundle()
        // A null player error means success. Otherwise the error text is lowercased with
        // Locale.US, so the reason does not depend on the device's language rules.
        var statusReason: String? = null
        if (videoPlayerError != null) {
            statusReason = videoPlayerError.toString().lowercase(Locale.US)
        }
        addStatusToBundle(bundle, statusReason)

        // Only loading and play time measurements are kept, as startup_time and play_time. Other
        // types are skipped with a warning. If two entries share a type, the later one overwrites
        // the earlier value.
        for (measurementInfo in measurementInfos) {
            when (measurementInfo.measureType) {
                StreamMeasurement.MeasureType.STREAM_LOADING_TIME -> bundle.putLong("startup_time", measurementInfo.durationMillis)
                StreamMeasurement.MeasureType.STREAM_PLAY_TIME -> bundle.putLong("play_time", measurementInfo.durationMillis)
                else -> AxisLog.w("Unknown measureType")
            }
        }

        bundle.putString(Param.CONNECTION_TYPE, AnalyticsApiHelper.getConnectionType(remote))
        bundle.putString(Param.NETWORK_TYPE, analytics(networkType).analyticsIdentifier())
        // has_audio, like first_i_frame_lost below, is sent as the string "true" or "false", not
        // as a boolean.
        bundle.putString(Param.HAS_AUDIO, hasAudio.toString())
        bundle.putString(Param.STORAGE_TYPE, analytics(storageType).analyticsIdentifier())
        bundle.putString("model", deviceModel)
        bundle.putString(Param.STREAM_PROTOCOL, streamingMethod.toString())
        bundle.putString(Param.SERVER_VERSION, SessionPrefsHelper.getInstance().guardianVersion)
        bundle.putString(Param.FIRST_I_FRAME_LOST, firstIFrameLost.toString())

        // Any mode other than VideoMode.LIVE is reported under the playback category. The same
        // split is used by the zoom, orientation, snapshot and load URL events.
        val category = if (mode === VideoMode.LIVE) "liveview" else "playback"
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent(category, "stream"), bundle)
    }

    /**
     * Logs a digital zoom gesture on video
     *
     * @param mode        Playback or liveview
     * @param gestureType The zoom gesture
     */
    fun logDigitalZoom(mode: VideoMode, gestureType: ZoomDetectionListener.GestureType) {
        val bundle = Bundle()
        // The gesture is recorded by its toString text.
        bundle.putString("gesture", gestureType.toString())
        val category = if (mode === VideoMode.LIVE) "liveview" else "playback"
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent(category, "zoom"), bundle)
    }

    fun logOrientationChange(videoMode: VideoMode, isLandscape: Boolean) {
        val bundle = Bundle()
        // Orientation is sent as a word, not as a boolean.
        bundle.putString("orientation", if (isLandscape) "landscape" else "portrait")

        val category = if (videoMode === VideoMode.LIVE) "liveview" else "playback"
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent(category, "orientationchange"), bundle)
    }

    fun logRefreshSuccess(nbrVideoSources: Int, nbrAlarmZones: Int) {
        // Success and failure both take the REFRESH timer, so only the first of them reports a
        // time.
        val bundle = getTimeMeasurePopulatedBundle(TimeKey.REFRESH)
        bundle.putInt(Param.NBR_VIDEO_SOURCES, nbrVideoSources)
        bundle.putInt(Param.NBR_ALARM_ZONES, nbrAlarmZones)
        addSuccessStatusToBundle(bundle)
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("multiview", "refresh"), bundle)
    }

    fun logRefreshFailed(errorEvent: SiteProvider.ProviderEvent) {
        val bundle = getTimeMeasurePopulatedBundle(TimeKey.REFRESH)
        // Only the failure reason is added; the source and zone counts are sent only on success.
        addStatusToBundle(bundle, errorEvent.analyticsIdentifier())
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("multiview", "refresh"), bundle)
    }

    fun logClickPlayPause() {
        // Playback button events carry no parameters.
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("playback", Event.PLAY_PAUSE))
    }

    fun logClickJumpToNext() {
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("playback", "jumptonext"))
    }

    fun logClickJumpToPrevious() {
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("playback", "jumptoprevious"))
    }

    fun logClickSnapshot(videoMode: VideoMode) {
        // A snapshot is counted under liveview or playback, depending on the mode.
        val category = if (videoMode === VideoMode.LIVE) "liveview" else "playback"
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent(category, "snapshot"))
    }

    fun logCalendarTimeSelected(selectedTimeMillis: Long) {
        val bundle = Bundle()
        val nbrDays = String.format(
            Locale.US, "%.3f", (System.currentTimeMillis() - selectedTimeMillis) / MILLIS_PER_DAY
        ).toDouble()
        bundle.putDouble("nbr_days", nbrDays)
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("playback", "calendar"), bundle)
    }

    fun logQualitySelected(streamProfile: StreamProfile) {
        val bundle = Bundle()
        // Frame rate and resolution text come straight from the chosen stream profile.
        bundle.putInt(Param.FPS, streamProfile.framerate)
        bundle.putString(Param.RESOLUTION, streamProfile.resolutionString)
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("liveview", "quality"), bundle)
    }

    fun logStreamLoadUrl(
        success: Boolean,
        videoMode: VideoMode,
        storageType: StorageType,
        networkType: NetworkHelper.NetworkType
    ) {
        // Reads and removes the STREAM_LOAD_URL start time, so one fetch is timed per
        // startMeasuring call.
        val bundle = getTimeMeasurePopulatedBundle(TimeKey.STREAM_LOAD_URL)
        bundle.putString(Param.NETWORK_TYPE, analytics(networkType).analyticsIdentifier())
        bundle.putString(Param.STORAGE_TYPE, analytics(storageType).analyticsIdentifier())
        val category = if (videoMode === VideoMode.LIVE) "liveview" else "playback"
        // Success passes a null reason. Failure passes a non-null reason, so the status becomes
        // error.
        addStatusToBundle(bundle, if (success) null else "")
        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent(category, Event.STREAM_LOAD_URL), bundle)
    }

    fun logExportClipSuccess(length: Int, numberOfClips: Int) {
        // Success and failure share the EXPORT_CLIP timer and the export/saveclips event name;
        // only success adds the clip count.
        val bundle = getTimeMeasurePopulatedBundle(TimeKey.EXPORT_CLIP)
        bundle.putInt("length", length)
        bundle.putInt("nbr_clips", numberOfClips)
        addSuccessStatusToBundle(bundle)
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("export", "saveclips"), bundle)
    }

    fun logExportClipFailure(length: Int, event: ExportClipsClient.ClipsClientEvent) {
        // Failure keeps the requested length, so failed exports can be compared with successful
        // ones by size.
        val bundle = getTimeMeasurePopulatedBundle(TimeKey.EXPORT_CLIP)
        bundle.putInt("length", length)
        addStatusToBundle(bundle, event.analyticsIdentifier())
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("export", "saveclips"), bundle)
    }

    fun logReportProblem() {
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("general", "reportproblem"))
    }

    fun logNotificationSuccess(type: NotificationType) {
        val bundle = Bundle()
        bundle.putString(Param.TYPE, type.analyticsIdentifier())
        addSuccessStatusToBundle(bundle)
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("notification", Event.RECEIVED), bundle)
    }

    fun logDoorStationNotificationFailed(reason: DoorStationNotificationError) {
        // Door station failures go through the general notification failure path with the
        // DOOR_STATION type.
        logNotificationFailed(NotificationType.DOOR_STATION, reason)
    }

    /**
     * Any AnalyticsIdentifier can serve as the reason, so callers are not tied to a single error
     * type.
     */
    fun logNotificationFailed(type: NotificationType, reason: AnalyticsIdentifier) {
        val bundle = Bundle()
        bundle.putString(Param.TYPE, type.analyticsIdentifier())
        addStatusToBundle(bundle, reason.analyticsIdentifier())
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("notification", Event.RECEIVED), bundle)
    }

    fun logPrivacyPolicyClicked() {
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("privacy", "privacypolicy"))
    }

    fun logAnalyticsOpt(optIn: Boolean) {
        // Opting in and opting out are sent as separate event names, not as a parameter.
        DataAnalyticsManager.getInstance()
            .logEvent(EventBuilder.getEvent("privacy", if (optIn) "optin" else "optout"))
    }

    fun logDialog(title: String?, message: String, origin: String, trigger: AnalyticsIdentifier) {
        val bundle = Bundle()
        // The title is optional and left out of the bundle when null, while message, origin and
        // trigger are always sent.
        if (title != null) {
            bundle.putString(Param.TITLE, title)
        }
        bundle.putString(Param.MESSAGE, message)
        bundle.putString(Param.ORIGIN, origin)
        bundle.putString(Param.TRIGGER, trigger.analyticsIdentifier())

        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("general", Event.DIALOG), bundle)
    }

    fun multiViewAnalytics(): MultiviewAnalytics {
        // The first and fourth callback arguments are not used. Status and measurement handling
        // match logStream. The callback adds retry_count and logs under multiview/stream.
        return MultiviewAnalytics { _, measurementInfos, videoPlayerError, _, retryCount ->
            val bundle = Bundle()
            var statusReason: String? = null
            if (videoPlayerError != null) {
                statusReason = videoPlayerError.toString().lowercase(Locale.US)
            }
            addStatusToBundle(bundle, statusReason)

            for (measurement in measurementInfos) {
                when (measurement.measureType) {
                    StreamMeasurement.MeasureType.STREAM_LOADING_TIME -> bundle.putLong("startup_time", measurement.durationMillis)
                    StreamMeasurement.MeasureType.STREAM_PLAY_TIME -> bundle.putLong("play_time", measurement.durationMillis)
                    else -> AxisLog.w("Unknown measureType")
                }
            }

            bundle.putInt("retry_count", retryCount)
            DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("multiview", "stream"), bundle)
        }
    }

    fun doorStationAnalytics(): DoorstationAnalytics {
        return DoorstationAnalytics { info ->
            val bundle = Bundle()
            // Durations are reported in whole seconds
            if (info.ringingDuration > 0L) {
                bundle.putInt("ringing_duration", (info.ringingDuration / 1000).toInt())
            }
            if (info.callDuration > 0L) {
                bundle.putInt("call_duration", (info.callDuration / 1000).toInt())
            }
            // Here the reason key holds the call end reason directly. No status field is added to
            // this event.
            bundle.putString("reason", info.callEndReason)
            bundle.putBoolean("unlock_door", info.hasUnlockedDoor())
            DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("doorstation", "call"), bundle)
        }
    }

    private fun addSuccessStatusToBundle(bundle: Bundle) {
        // A null reason is what marks an event as successful.
        addStatusToBundle(bundle, null)
    }

    fun addStatusToBundle(bundle: Bundle, reason: String?) {
        // A null reason gives status "success" and no reason key. Any non-null reason gives status
        // "error" plus the reason. This method is public, so code outside this object can use the
        // same format.
        bundle.putString("status", if (reason == null) "success" else "error")
        if (reason != null) {
            bundle.putString("reason", reason)
        }
    }

    /**
     * Creates a bundle holding the time elapsed since [startMeasuring] was called for [timeKey].
     */
    private fun getTimeMeasurePopulatedBundle(
        timeKey: String, @Suppress("SameParameterValue") timeParam: String = "time"
    ): Bundle {
        val bundle = Bundle()
        // Removing the entry makes each measurement single-use. A second log for the same key with
        // no new start finds nothing and sends no time.
        val timestamp = timestamps.remove(timeKey)
        if (timestamp != null) {
            // For example, a start at 10,000 ms and a current time of 12,500 ms give a time of
            // 2,500.
            val interval = System.currentTimeMillis() - timestamp
            bundle.putInt(timeParam, interval.toInt())
        } else {
            // A missing start time only causes a warning; the caller still logs the event, just
            // without a time field.
            AxisLog.w(String.format("No measured time for analytics with key %s could be found", timeKey))
        }
        return bundle
    }

    /**
     * Public keys that callers pass to startMeasuring. They are keys into the timestamp map, not
     * event names.
     */
    object TimeKey {
        const val LOGIN: String = "login"

        const val DEEP_LINK: String = "deep_link"

        const val REFRESH: String = "refresh"

        const val CALL_OUT_SESSION: String = "call_out_session"

        const val STREAM_LOAD_URL: String = "stream_url_fetch"

        const val EXPORT_CLIP: String = "export_clip"
    }

    /**
     * Shared bundle keys. Some keys, such as startup_time, model and length, are written inline
     * instead of being listed here.
     */
    private object Param {
        const val MESSAGE: String = "message"

        const val TITLE: String = "title"

        const val TYPE: String = "type"

        const val SERVER_VERSION: String = "server_version"

        const val NBR_ACCOUNTS: String = "nbr_accounts"

        const val NBR_SITES: String = "nbr_sites"

        const val LOGIN_MODE: String = "login_mode"

        const val ENABLED: String = "enabled"

        const val NBR_PRESETS: String = "nbr_presets"

        const val ENTIRE_SITE: String = "entire_site"

        const val CONNECTION_TYPE: String = "connection_type"

        const val HAS_AUDIO: String = "has_audio"

        const val NETWORK_TYPE: String = "network_type"

        const val STORAGE_TYPE: String = "storage_type"

        const val STREAM_PROTOCOL: String = "stream_protocol"

        const val NBR_VIDEO_SOURCES: String = "nbr_video_sources"

        const val NBR_ALARM_ZONES: String = "nbr_alarm_zones"

        const val FPS: String = "fps"

        const val RESOLUTION: String = "resolution"

        const val ORIGIN: String = "origin"

        const val TRIGGER: String = "trigger"

        const val FIRST_I_FRAME_LOST: String = "first_i_frame_lost"
    }

    /**
     * Event names shared by more than one method or used as constants. Other names, such as
     * stream, zoom and refresh, are passed inline.
     */
    private object Event {
        const val LOGIN: String = "login"

        const val LOG_OUT: String = "logout"

        const val REMOVE_ACCOUNT: String = "removeaccount"

        const val RESET_PASSWORD: String = "resetpassword"

        const val MODE_CHANGED: String = "modechanged"

        const val ARM_DISARM: String = "armdisarm"

        const val CALL_OUT: String = "callout"

        const val PLAY_PAUSE: String = "playpause"

        const val STREAM_LOAD_URL: String = "streamloadurl"

        const val DEEP_LINK: String = "deeplink"

        const val RECEIVED: String = "received"

        const val DIALOG: String = "dialog"
    }
}
