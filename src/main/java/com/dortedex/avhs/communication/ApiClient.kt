/*
 * Wraps the server's REST and legacy APIs in blocking calls that return app data models or throw
 * ApiErrorException. Every public method builds a Retrofit call from one of the two service
 * providers and passes it to one of three companion helpers: executeCall converts the body to a
 * model, executeCallRaw returns the body unchanged, and executeCallNullableResponse lets an empty
 * body through. Both providers share one SessionMonitor. login fills the monitor with the
 * credentials and session token, and logout clears it. The shared helpers map failures to ApiError
 * values, log them as non-fatal errors and rethrow them.
 */
package com.dortedex.avhs.communication

import android.os.Build

import bolts.CancellationToken

import com.dortedex.avhs.communication.legacy.LegacyServiceProvider
import com.dortedex.avhs.communication.models.AlarmZoneArmSettingBody
import com.dortedex.avhs.communication.models.AlarmZoneIdBody
import com.dortedex.avhs.communication.models.ApiModellable
import com.dortedex.avhs.communication.models.CommunicationChannelsBody
import com.dortedex.avhs.communication.models.DeviceIdBody
import com.dortedex.avhs.communication.models.DeviceIdsBody
import com.dortedex.avhs.communication.models.EventsBody
import com.dortedex.avhs.communication.models.LiveBody
import com.dortedex.avhs.communication.models.LoginBody
import com.dortedex.avhs.communication.models.MediaContainerBody
import com.dortedex.avhs.communication.models.OutputStateBody
import com.dortedex.avhs.communication.models.PasswordResetBody
import com.dortedex.avhs.communication.models.PlaybackBody
import com.dortedex.avhs.communication.models.RelationsBody
import com.dortedex.avhs.communication.models.SiteArmSettingBody
import com.dortedex.avhs.communication.models.SiteIdBody
import com.dortedex.avhs.communication.models.StreamProfileIdBody
import com.dortedex.avhs.communication.models.VideoSourceIdBody
import com.dortedex.avhs.communication.rest.RestServiceProvider
import com.dortedex.avhs.data.AlarmZone
import com.dortedex.avhs.data.Capabilities
import com.dortedex.avhs.data.CommunicationChannel
import com.dortedex.avhs.data.Device
import com.dortedex.avhs.data.Event
import com.dortedex.avhs.data.ServerInfo
import com.dortedex.avhs.data.Site
import com.dortedex.avhs.data.StreamProfile
import com.dortedex.avhs.data.StreamingInfo
import com.dortedex.avhs.data.User
import com.dortedex.avhs.data.VideoSource
import com.dortedex.avhs.data.ViewerCredentials
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.ptz.communication.PtzPreset
import com.google.gson.JsonParseException

import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.concurrent.atomic.AtomicReference

import javax.net.ssl.SSLException

import okhttp3.ResponseBody

import org.json.JSONException

import retrofit2.Call
import retrofit2.Response

class ApiClient(providerAddress: String) {
    private val sessionMonitor = SessionMonitor(providerAddress)

    /**
     * The REST provider must be built before the legacy provider, because the legacy provider's
     * constructor reads restProvider.preAuthService.
     */
    private val restProvider: RestServiceProvider = RestServiceProvider(sessionMonitor)
    private val legacyProvider: LegacyServiceProvider = LegacyServiceProvider(restProvider.preAuthService, sessionMonitor)

    @Throws(ApiErrorException::class)
    fun login(username: String, password: String, token: CancellationToken? = null) {
        // The call goes through the pre-auth service, because no session exists yet. If it fails,
        // the exception propagates before the monitor is touched, so an earlier session is kept.
        val session = executeCall(restProvider.preAuthService.authLogin(LoginBody(username, password)), token)
        this.sessionMonitor.setAuthenticated(username, password, session.token)
    }

    @Throws(ApiErrorException::class)
    fun logout() {
        // A null body is accepted here. If the call throws, clear on the next line is never
        // reached and the monitor keeps the old session.
        executeCallNullableResponse(this.restProvider.authService.authLogout())
        this.sessionMonitor.clear()
    }

    @Throws(ApiErrorException::class)
    fun resetPassword(username: String, email: String, token: CancellationToken? = null) {
        executeCallNullableResponse(this.restProvider.preAuthService.authPasswordReset(PasswordResetBody(username, email)), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveUser(token: CancellationToken? = null): User {
        return executeCall(this.legacyProvider.apiService.userRetrieve(), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveStreamProfiles(token: CancellationToken? = null): List<StreamProfile> {
        return executeCall(this.legacyProvider.apiService.streamProfileRetrieve(), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveStreamProfiles(deviceId: String, videoSourceId: Int, token: CancellationToken? = null): List<StreamProfile> {
        return executeCall(this.legacyProvider.apiService.streamProfileRetrieve(VideoSourceIdBody(deviceId, videoSourceId)), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveSites(token: CancellationToken? = null): List<Site> {
        return executeCall(this.legacyProvider.apiService.siteRetrieve(), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveSite(siteId: Int, token: CancellationToken? = null): Site? {
        // The server answers with a list even for a single id, so an empty list becomes null here
        // rather than an error.
        return executeCall(this.legacyProvider.apiService.siteRetrieve(SiteIdBody(siteId)), token).firstOrNull()
    }

    @Throws(ApiErrorException::class)
    fun retrieveAlarmZones(siteId: Int, token: CancellationToken? = null): List<AlarmZone> {
        return executeCall(this.legacyProvider.apiService.siteRetrieveAlarmZone(SiteIdBody(siteId)), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveAlarmZone(alarmZoneId: String, token: CancellationToken? = null): List<AlarmZone> {
        // Despite the singular name, this returns the whole list the server sends for the one
        // alarm zone id.
        return executeCall(this.legacyProvider.apiService.siteRetrieveAlarmZone(AlarmZoneIdBody(alarmZoneId)), token)
    }

    @Throws(ApiErrorException::class)
    fun updateArmSetting(siteId: Int, armSetting: AlarmZone.ArmSetting, token: CancellationToken? = null) {
        // executeCallRaw is used only to check the outcome and the body is discarded. A successful
        // response with a null body still throws ApiError.GENERIC.
        executeCallRaw(this.legacyProvider.apiService.siteUpdateArmSetting(SiteArmSettingBody(siteId, armSetting)), token)
    }

    @Throws(ApiErrorException::class)
    fun updateArmSetting(alarmZoneId: String, armSetting: AlarmZone.ArmSetting, token: CancellationToken? = null) {
        executeCallRaw(this.legacyProvider.apiService.siteUpdateArmSetting(AlarmZoneArmSettingBody(alarmZoneId, armSetting)), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveApiVersion(token: CancellationToken? = null): ServerInfo {
        return executeCall(this.legacyProvider.apiService.publicVersion(), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveLiveStreamingInfo(streamProfileId: Int, timeout: Int, directConnection: Boolean, token: CancellationToken? = null): StreamingInfo {
        return executeCall(this.legacyProvider.apiService.mediaGetLive(LiveBody(streamProfileId, timeout, directConnection)), token)
    }

    @Throws(ApiErrorException::class)
    fun retrievePlaybackStreamingInfo(eventId: String, timeout: Int, directConnection: Boolean, offset: Long, protocol: String, token: CancellationToken? = null): StreamingInfo {
        // The single protocol is wrapped in a one-element array, because the request body takes a
        // list of protocols.
        return executeCall(this.legacyProvider.apiService.mediaGetPlayback(PlaybackBody(eventId, timeout, directConnection, offset, arrayOf(protocol))), token)
    }

    @Throws(ApiErrorException::class)
    fun createMediaContainer(token: CancellationToken? = null): String? {
        return executeCall(this.legacyProvider.apiService.mediaContainerCreate(), token)
    }

    @Throws(ApiErrorException::class)
    fun addMediaToContainer(containerId: String, videoSource: VideoSource, startTime: Long, stopTime: Long, token: CancellationToken? = null) {
        executeCallRaw(this.legacyProvider.apiService.mediaContainerAddVideoSource(MediaContainerBody(containerId, videoSource.parentDevice?.id ?: "", videoSource.id, startTime, stopTime)), token)
    }

    @Throws(ApiErrorException::class)
    fun finalizeMediaContainer(containerId: String, token: CancellationToken? = null): Pair<InputStream, Long> {
        // This uses exportApiService, unlike the other media calls.
        val response: ResponseBody = executeCallRaw(this.legacyProvider.exportApiService.mediaContainerFinalize(containerId), token)
        // The caller owns the returned stream and must close it. OkHttp reports a content length
        // of -1 when the length is unknown.
        return Pair(response.byteStream(), response.contentLength())
    }

    @Throws(ApiErrorException::class)
    fun retrieveEvents(videoSource: VideoSource, startTime: Long, stopTime: Long, token: CancellationToken? = null): List<Event> {
        // The event query covers exactly one video source, addressed by its uniqueId rather than
        // its id.
        return executeCall(this.legacyProvider.apiService.eventRetrieve(EventsBody(startTime, stopTime, arrayOf(videoSource.uniqueId))), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveDevices(deviceIds: List<String>, token: CancellationToken? = null): List<Device> {
        return executeCall(this.legacyProvider.apiService.deviceRetrieve(DeviceIdsBody(deviceIds.toTypedArray())), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveDevices(token: CancellationToken? = null): List<Device> {
        return executeCall(this.legacyProvider.apiService.deviceRetrieve(), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveVideoSources(deviceIds: List<String>, token: CancellationToken? = null): Map<String, List<VideoSource>> {
        return executeCall(this.legacyProvider.apiService.deviceRetrieveVideoSources(DeviceIdsBody(deviceIds.toTypedArray())), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveCapabilities(deviceIds: List<String>, token: CancellationToken? = null): List<Capabilities> {
        return executeCall(this.legacyProvider.apiService.deviceCapabilities(DeviceIdsBody(deviceIds.toTypedArray())), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveSnapshot(streamProfileId: Int, token: CancellationToken? = null): InputStream {
        val response: ResponseBody = executeCallRaw(this.legacyProvider.apiService.deviceGetSnapshot(StreamProfileIdBody(streamProfileId)), token)
        // As with the export, closing this stream is the caller's job. Closing it also releases
        // the underlying response.
        return response.byteStream()
    }

    @Throws(ApiErrorException::class)
    fun retrieveAudioTransmitUrl(deviceId: String, token: CancellationToken? = null): URL {
        return executeCall(this.legacyProvider.apiService.deviceGetAudioTransmitUrl(DeviceIdBody(deviceId)), token)
    }

    @Throws(ApiErrorException::class)
    fun retrievePtzUrl(deviceId: String, token: CancellationToken? = null): URL {
        return executeCall(this.legacyProvider.apiService.deviceGetPtzUrl(DeviceIdBody(deviceId)), token)
    }

    @Throws(ApiErrorException::class)
    fun retrievePtzPresets(deviceId: String, token: CancellationToken? = null): Map<Int, List<PtzPreset>> {
        return executeCall(this.legacyProvider.apiService.deviceGetPtzPresets(DeviceIdBody(deviceId)), token)
    }

    @Throws(ApiErrorException::class)
    fun retrieveRelatedSpeakers(deviceIds: List<String>, token: CancellationToken? = null): Map<String, List<String>> {
        // Each device id is wrapped in its own Relation entry. For example, the ids a and b become
        // two relations in one request body.
        return executeCall(this.legacyProvider.apiService.deviceGetSpeakerRelations(RelationsBody(deviceIds.map { RelationsBody.Relation(it) }.toTypedArray())), token)
    }

    @Throws(ApiErrorException::class)
    fun setOutputState(deviceId: String, action: String, portId: Int, token: CancellationToken? = null) {
        executeCallRaw(this.legacyProvider.apiService.deviceSetOutputState(OutputStateBody(deviceId, action, portId)), token)
    }

    @Throws(ApiErrorException::class)
    fun getViewerCredentials(deviceId: String): ViewerCredentials {
        // No cancellation token is taken, so this call cannot be cancelled. The single id is sent
        // in the same array body used for many devices.
        return executeCall(this.legacyProvider.apiService.deviceGetViewerCredentials(DeviceIdsBody(arrayOf(deviceId))))
    }

    @Throws(ApiErrorException::class)
    fun createCommunicationChannel(token: String) {
        // Here token is the channel value sent to the server, not a CancellationToken. The device
        // model name becomes the channel name. The converted result is discarded, but a null body
        // would still throw.
        executeCall(this.restProvider.apiService.communicationChannelsCreate(CommunicationChannelsBody(value = token, name = Build.MODEL)))
    }

    @Throws(ApiErrorException::class)
    fun deleteCommunicationChannel(channelId: String): Void? {
        // The server answers with an empty body, so the null result is passed on as success.
        return executeCallNullableResponse(this.restProvider.apiService.communicationChannelsDelete(channelId))
    }

    @Throws(ApiErrorException::class)
    fun listCommunicationChannels(token: String? = null): List<CommunicationChannel> {
        // The raw body is a collection, and each of its elements is converted with its own
        // toModel.
        return executeCallRaw(this.restProvider.apiService.communicationChannelsList(token)).map { it.toModel() }
    }

    /**
     * Holds the credentials and session id that both providers read. Each accessor locks on this
     * instance, so a single read never sees a half-applied setAuthenticated or clear. Reading two
     * properties in a row can still straddle an update.
     */
    class SessionMonitor(@get:Synchronized
                         val providerAddress: String) {
        @get:Synchronized
        var username: String? = null
            private set
        @get:Synchronized
        var password: String? = null
            private set
        @get:Synchronized
        @set:Synchronized
        var sessionId: String = DEFAULT_TOKEN

        @Synchronized
        fun isAuthenticated(): Boolean {
            // Only the password is checked, so a monitor whose sessionId was set directly still
            // reports false until setAuthenticated runs.
            return password != null
        }

        @Synchronized
        fun setAuthenticated(username: String, password: String, sessionId: String) {
            this.username = username
            this.password = password
            this.sessionId = sessionId
        }

        @Synchronized
        fun clear() {
            username = null
            password = null
            // The session id is reset to DEFAULT_TOKEN rather than null, so sessionId is never
            // null.
            sessionId = DEFAULT_TOKEN
        }

        companion object {
            private const val DEFAULT_TOKEN = "default.00000000000000000000000000000000"
        }
    }

    companion object {
        @JvmField
        var shared: ApiClient? = null

        @Throws(ApiErrorException::class)
        fun <T : ApiModellable<V>, V> executeCall(call: Call<T>, token: CancellationToken? = null): V {
            return executeCallRaw(call, token).toModel()
        }

        @Throws(ApiErrorException::class)
        private fun <T> executeCallRaw(call: Call<T>, token: CancellationToken? = null): T {
            // A successful response with an empty body counts as a failure here. The GENERIC error
            // passes through the logging catch in executeCallNullableResponse first, because that
            // catch lies in the called method.
            return executeCallNullableResponse<T>(call, token) ?: throw ApiErrorException(ApiError.GENERIC)
        }

        @Throws(ApiErrorException::class)
        private fun <T> executeCallNullableResponse(call: Call<T>, token: CancellationToken? = null): T? {
            // Cancelling the token cancels the running call
            token?.let {
                // The call is held in an AtomicReference so the callback, which may run on
                // whichever thread cancels the token, reads it safely. The registration is never
                // removed, so a later cancel still reaches the finished call.
                val callReference = AtomicReference(call)
                it.register { callReference.get()?.cancel() }
            }

            try {
                // Retrofit's execute is synchronous and blocks the calling thread, and each Call
                // can run only once.
                val response: Response<T> = call.execute()
                if (response.isSuccessful) {
                    return response.body()
                } else {
                    // This throw lands in the catch below and takes the else branch, so HTTP
                    // errors are logged too. For example, a 404 becomes ApiError.from(404) with
                    // the response message, is logged, then rethrown unchanged.
                    throw ApiErrorException(ApiError.from(response.code()).with(response.message()))
                }
            } catch (e: Exception) {
                // SSLException extends IOException, so its branch must come before the IOException
                // branch, or TLS failures would be reported as connectivity errors.
                val error = when (e) {
                    is JSONException, is JsonParseException -> ApiErrorException(ApiError.JSON_EXCEPTION, e)
                    is SSLException -> ApiErrorException(ApiError.SSL_EXCEPTION, e)
                    is IOException -> if (call.isCanceled) {
                        ApiErrorException(ApiError.CANCELLED)
                    } else {
                        ApiErrorException(ApiError.CONNECTIVITY_ERROR, e)
                    }
                    else -> e
                }
                // Every failure is logged here, including cancellations and exceptions passed
                // through unchanged, before it reaches the caller.
                DataAnalyticsManager.getInstance().logNonFatalError(error)
                throw error
            }
        }
    }
}
