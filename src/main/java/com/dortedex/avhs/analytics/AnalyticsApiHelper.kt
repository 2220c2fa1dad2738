/*
 * Turns exceptions, PTZ command types, audio failure reasons and connection kinds into the
 * lowercase or class-name strings used as analytics values.
 */
package com.dortedex.avhs.analytics

import com.dortedex.avhs.communication.ApiErrorException
import com.dortedex.avhs.video.clients.LiveViewAudioTransmitter
import com.dortedex.lib.ptz.communication.PtzCommand

import java.util.Locale

object AnalyticsApiHelper {

    fun getExceptionReason(exception: Exception) : String {
        // An ApiErrorException gives its error name in lowercase; any other exception gives its
        // class simple name, for example "IOException".
        return when (exception) {
            is ApiErrorException -> exception.apiError.name.toLowerCase(Locale.US)
            else -> exception.javaClass.simpleName
        }
    }

    fun getPtzCommandEvent(type: PtzCommand.CommandType?) : String {
        // Null means "preset", ZOOM means "zoom", and every other command type falls through to
        // "center".
        if (type == null) {
            return "preset"
        } else when (type) {
            PtzCommand.CommandType.ZOOM -> return "zoom"
            else -> {
            }
        }

        return "center"
    }

    fun getCallOutFailureReason(reason: LiveViewAudioTransmitter.ErrorListener.Reason) =
            reason.name.toLowerCase(Locale.US)

    fun getConnectionType(remote: Boolean) : String {
        return if (remote) {
            "remote"
        } else {
            "local"
        }
    }
}
