/*
 * Declares the login, password reset, logout and communication channel endpoints, each of which
 * Retrofit turns into a Call.
 */
package com.dortedex.avhs.communication.rest

import com.dortedex.avhs.communication.models.CommunicationChannelsBody
import com.dortedex.avhs.communication.models.CommunicationChannelsResponse
import com.dortedex.avhs.communication.models.LoginBody
import com.dortedex.avhs.communication.models.LoginResponse
import com.dortedex.avhs.communication.models.PasswordResetBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Used by Retrofit to generate the API code.
 */
interface RestApiService {
    @POST("login")
    fun authLogin(@Body body: LoginBody): Call<LoginResponse>

    @POST("passwordReset")
    fun authPasswordReset(@Body body: PasswordResetBody?): Call<Void?>

    /**
     * Kotlin callers may omit the body, and the default Any instance is then handed to the
     * converter as the request body.
     */
    @POST("logout")
    fun authLogout(@Body emptyBody: Any = Any()): Call<Void?>

    @POST("communicationChannels")
    fun communicationChannelsCreate(@Body body: CommunicationChannelsBody?): Call<CommunicationChannelsResponse>

    @DELETE("communicationChannels/{channelId}")
    fun communicationChannelsDelete(@Path("channelId") channelId: String?): Call<Void?>

    /**
     * The token goes out as the filter[value] query parameter; Retrofit leaves out a query
     * parameter whose value is null, so a null token lists channels without that filter.
     */
    @GET("communicationChannels")
    fun communicationChannelsList(@Query("filter[value]") token: String?): Call<List<CommunicationChannelsResponse>>
}
