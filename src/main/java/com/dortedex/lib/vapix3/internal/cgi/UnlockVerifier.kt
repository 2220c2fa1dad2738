/*
 * Reads the Axis-Setup response header to tell whether a device is ready, needs a VAPIX unlock, or
 * uses an unsupported unlock method; an absent header means unlocked.
 */
package com.dortedex.lib.vapix3.internal.cgi

import java.net.HttpURLConnection

internal object UnlockVerifier {

    internal enum class UnlockState {UNLOCKED, UNLOCK_NEEDED, NOT_SUPPORTED}

    private const val SETUP_HEADER_PARAM = "Axis-Setup"
    private const val UNLOCK_METHOD_VAPIX = "vapix"

    fun getUnlockState(connection: HttpURLConnection): UnlockState = when (connection.getHeaderField(SETUP_HEADER_PARAM)) {
        null -> UnlockState.UNLOCKED
        UNLOCK_METHOD_VAPIX -> UnlockState.UNLOCK_NEEDED
        else -> UnlockState.NOT_SUPPORTED
    }
}
