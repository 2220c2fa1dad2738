/*
 * Wraps one blocking send in a Bolts task on the caller's executor. The caller therefore chooses
 * which thread stays busy while the audio streams.
 */
package com.dortedex.avhs.communication.clients.async

import bolts.CancellationToken
import bolts.Task

import com.dortedex.avhs.communication.clients.AudioClient

import java.io.InputStream
import java.net.URL
import java.util.concurrent.Executor

/**
 * Sends audio to a transmit URL on the given executor; the send blocks until the stream ends.
 */
class AudioAsyncClient {
    fun sendAudioStreamAsync(url: URL, inputStream: InputStream, ct: CancellationToken?, executor: Executor): Task<Void> =
            Task.call<Void>({ AudioClient().sendAudioStream(url, inputStream); null }, executor, ct)
}
