/*
 * Declares the Retrofit endpoints of the portal's PHP interface: each method is a path relative to
 * the base URL, and its query string picks the action and, for some calls, a version.
 * LegacyServiceProvider builds this interface twice against the same "/portal/" base URL, once for
 * normal calls and once with export timeouts. Each method returns a Call that does nothing until
 * the caller executes or enqueues it. Typed bodies are written as JSON by the Gson converter the
 * provider registers.
 */
package com.dortedex.avhs.communication.legacy

import com.dortedex.avhs.communication.models.AlarmZoneArmSettingBody
import com.dortedex.avhs.communication.models.AlarmZoneIdBody
import com.dortedex.avhs.communication.models.AlarmZonesResponse
import com.dortedex.avhs.communication.models.CapabilitiesResponse
import com.dortedex.avhs.communication.models.DeviceIdBody
import com.dortedex.avhs.communication.models.DeviceIdsBody
import com.dortedex.avhs.communication.models.DevicesResponse
import com.dortedex.avhs.communication.models.EventsBody
import com.dortedex.avhs.communication.models.EventsResponse
import com.dortedex.avhs.communication.models.LiveBody
import com.dortedex.avhs.communication.models.MediaContainerBody
import com.dortedex.avhs.communication.models.MediaContainerCreateResponse
import com.dortedex.avhs.communication.models.OutputStateBody
import com.dortedex.avhs.communication.models.PlaybackBody
import com.dortedex.avhs.communication.models.ProxyUrlResponse
import com.dortedex.avhs.communication.models.PtzPresetsResponse
import com.dortedex.avhs.communication.models.RelationsBody
import com.dortedex.avhs.communication.models.ServerInfoResponse
import com.dortedex.avhs.communication.models.SiteArmSettingBody
import com.dortedex.avhs.communication.models.SiteIdBody
import com.dortedex.avhs.communication.models.SitesResponse
import com.dortedex.avhs.communication.models.SpeakerRelationsResponse
import com.dortedex.avhs.communication.models.StreamProfileIdBody
import com.dortedex.avhs.communication.models.StreamProfilesResponse
import com.dortedex.avhs.communication.models.StreamingInfoResponse
import com.dortedex.avhs.communication.models.UsersResponse
import com.dortedex.avhs.communication.models.VideoSourceIdBody
import com.dortedex.avhs.communication.models.VideoSourcesResponse
import com.dortedex.avhs.communication.models.ViewerCredentialsResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Several actions appear twice with different body types. Retrofit treats each overload as its own
 * method, so the same URL is posted with whichever body the caller passes, and only the JSON
 * fields differ.
 */
interface LegacyApiService {

    /**
     * The default of Any() lets Kotlin callers leave out the argument. Gson writes an object with
     * no fields as "{}", so the request still posts an empty JSON body.
     */
    @POST("public.php?a=version")
    fun publicVersion(@Body body: Any = Any()): Call<ServerInfoResponse>

    @POST("site.php?a=retrieve")
    fun siteRetrieve(@Body body: SiteIdBody): Call<SitesResponse>
    /**
     * This overload sends no site id at all; the SiteIdBody overload above is the one that narrows
     * the request to a site.
     */
    @POST("site.php?a=retrieve")
    fun siteRetrieve(@Body body: Any = Any()): Call<SitesResponse>

    /**
     * "v=2" is fixed in the path, so both alarm-zone overloads always request version 2 of this
     * action.
     */
    @POST("site.php?a=retrieve_alarm_zone&v=2")
    fun siteRetrieveAlarmZone(@Body body: SiteIdBody): Call<AlarmZonesResponse>
    @POST("site.php?a=retrieve_alarm_zone&v=2")
    fun siteRetrieveAlarmZone(@Body body: AlarmZoneIdBody): Call<AlarmZonesResponse>

    /**
     * Arm settings go through one action, either for a whole site or for one alarm zone. The reply
     * stays a raw ResponseBody that the Gson converter never parses, and the caller must close it.
     */
    @POST("site.php?a=update_arm_setting")
    fun siteUpdateArmSetting(@Body body: SiteArmSettingBody): Call<ResponseBody>
    @POST("site.php?a=update_arm_setting")
    fun siteUpdateArmSetting(@Body body: AlarmZoneArmSettingBody): Call<ResponseBody>

    /**
     * Only the empty-object form exists here, so this call cannot pass any filter fields.
     */
    @POST("user.php?a=retrieve&v=3")
    fun userRetrieve(@Body body: Any = Any()): Call<UsersResponse>

    @POST("device.php?a=retrieve&v=3")
    fun deviceRetrieve(@Body body: DeviceIdsBody): Call<DevicesResponse>
    @POST("device.php?a=retrieve&v=3")
    fun deviceRetrieve(@Body body: Any = Any()): Call<DevicesResponse>

    @POST("device.php?a=capabilities&v=5")
    fun deviceCapabilities(@Body body: DeviceIdsBody): Call<CapabilitiesResponse>

    @POST("device.php?a=get_ptz_presets")
    fun deviceGetPtzPresets(@Body body: DeviceIdBody): Call<PtzPresetsResponse>

    @POST("device.php?a=get_ptz_url&v=2")
    fun deviceGetPtzUrl(@Body body: DeviceIdBody): Call<ProxyUrlResponse>

    @POST("device.php?a=get_audio_transmit_url")
    fun deviceGetAudioTransmitUrl(@Body body: DeviceIdBody): Call<ProxyUrlResponse>

    /**
     * The snapshot is returned as a raw ResponseBody, so its bytes reach the caller without going
     * through the Gson converter.
     */
    @POST("device.php?a=get_snapshot&v=2")
    fun deviceGetSnapshot(@Body body: StreamProfileIdBody): Call<ResponseBody>

    @POST("device.php?a=retrieve_videosource")
    fun deviceRetrieveVideoSources(@Body body: DeviceIdsBody): Call<VideoSourcesResponse>

    @POST("device.php?a=get_relations")
    fun deviceGetSpeakerRelations(@Body body: RelationsBody): Call<SpeakerRelationsResponse>

    @POST("device.php?a=get_viewer_credentials")
    fun deviceGetViewerCredentials(@Body body: DeviceIdsBody): Call<ViewerCredentialsResponse>

    /**
     * Returns a raw body too, with no response model mapped to this action.
     */
    @POST("device.php?a=set_output_state")
    fun deviceSetOutputState(@Body body: OutputStateBody): Call<ResponseBody>

    @POST("media.php?a=get_live")
    fun mediaGetLive(@Body body: LiveBody): Call<StreamingInfoResponse>

    @POST("media.php?a=get_playback")
    fun mediaGetPlayback(@Body body: PlaybackBody): Call<StreamingInfoResponse>

    @POST("media.php?a=container_create")
    fun mediaContainerCreate(@Body body: Any = Any()) : Call<MediaContainerCreateResponse>

    @POST("media.php?a=container_add_videosource&v=2")
    fun mediaContainerAddVideoSource(@Body body: MediaContainerBody) : Call<ResponseBody>

    @Streaming
    @GET("media.php?a=container_finalize&v=2")
    fun mediaContainerFinalize(@Query("containerid") containerId: String) : Call<ResponseBody>

    /**
     * Follows the siteRetrieve pattern: the VideoSourceIdBody overload targets one video source,
     * and the Any() overload posts "{}".
     */
    @POST("stream_profile.php?a=retrieve")
    fun streamProfileRetrieve(@Body body: VideoSourceIdBody): Call<StreamProfilesResponse>
    @POST("stream_profile.php?a=retrieve")
    fun streamProfileRetrieve(@Body body: Any = Any()): Call<StreamProfilesResponse>

    /**
     * "short=true" and "v=2" are part of the path, so every request through this method carries
     * both flags whatever EventsBody contains.
     */
    @POST("event.php?a=retrieve&short=true&v=2")
    fun eventRetrieve(@Body body: EventsBody): Call<EventsResponse>
}
