/*
 * Sends audio control requests to a device as JSON POST bodies and turns the replies into typed
 * results. Each method builds a body with RequestBuilder, encodes it as UTF-8 and posts it through
 * the shared CgiClient to the same path, with the JSON content type and a null third argument. The
 * two getters map the reply string through ResponseParser in an onSuccess continuation. A failed
 * or cancelled post therefore skips parsing, and a parse error faults the returned task.
 */
package com.dortedex.lib.vapix3.audiocontrol

import bolts.CancellationToken
import bolts.Continuation
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient
import java.nio.charset.StandardCharsets
import org.json.JSONObject

/**
 * Client for the VAPIX audio control API. Makes asynchronous VAPIX invocations
 * for reading and setting volume and reading control capabilities.
 */
class AudioControlClient @JvmOverloads constructor(private val cgiClient: CgiClient = CgiClient()) {
    /**
     * The timeout defaults to 30000 and is handed to CgiClient unchanged, and ct is forwarded to
     * it for cancelling the post.
     */
    fun getVolumeAsync(device: VapixDevice, ct: CancellationToken, timeout: Int = 30000): Task<VolumeData> {
        val body = RequestBuilder.makeGetVolumeRequestBody()
        // Parsing runs only when the post succeeds. An InvalidServerResponseVapixException thrown
        // by the parser becomes the fault of the returned task.
        return cgiClient.postAsync(
                device, VapixAudioControlApi.AUDIOCONTROL_PATH, null,
                body.toString().toByteArray(StandardCharsets.UTF_8), VapixAudioControlApi.JSON_CONTENT_TYPE, timeout, ct
                )
                .onSuccess(Continuation<String, VolumeData> { task: Task<String> -> ResponseParser.parseGetVolume(task.result) })
    }

    /**
     * A null argument leaves its key out of the request, so only the settings given are sent. The
     * raw reply string is returned without parsing.
     */
    fun setVolumeAsync(device: VapixDevice, foregroundMuteValue: Boolean?,
                       foregroundVolumeUnit: String?, foregroundVolumeValue: Int?, backgroundMuteValue: Boolean?,
                       backgroundVolumeUnit: String?, backgroundVolumeValue: Int?, cancellationToken: CancellationToken, timeout: Int = 30000): Task<String> {
        val body: JSONObject = RequestBuilder.makeSetVolumeRequestBody(foregroundMuteValue,
                foregroundVolumeUnit, foregroundVolumeValue, backgroundMuteValue, backgroundVolumeUnit, backgroundVolumeValue)
        return cgiClient.postAsync(
                device, VapixAudioControlApi.AUDIOCONTROL_PATH, null,
                body.toString().toByteArray(StandardCharsets.UTF_8), VapixAudioControlApi.JSON_CONTENT_TYPE, timeout, cancellationToken
                )
    }

    /**
     * Uses the same path as the volume calls. The reply becomes one VolumeRangeData per entry in
     * the device's range array.
     */
    fun getControlCapabilitiesAsync(device: VapixDevice, cancellationToken: CancellationToken, timeout: Int = 30000): Task<CapabilitiesData> {
        val body = RequestBuilder.makeGetControlCapabilitiesRequestBody()
        return cgiClient.postAsync(
                device, VapixAudioControlApi.AUDIOCONTROL_PATH, null,
                body.toString().toByteArray(StandardCharsets.UTF_8), VapixAudioControlApi.JSON_CONTENT_TYPE, timeout, cancellationToken
                )
                .onSuccess(Continuation<String, CapabilitiesData> { task: Task<String> -> ResponseParser.parseGetControlCapabilities(task.result) })
    }
}
