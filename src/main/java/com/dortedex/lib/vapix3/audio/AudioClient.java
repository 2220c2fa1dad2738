/*
 * Thin wrapper that sends an audio stream to the device by posting it to one fixed CGI path
 * through CgiClient. Connection handling, authentication and cancellation all happen in CgiClient.
 * This class only supplies the path and adds no query parameters.
 */
package com.dortedex.lib.vapix3.audio;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.io.InputStream;

/**
 * Sends audio to the device's speaker through audio/transmit.cgi.
 */
public class AudioClient {
    static final String AUDIO_TRANSMIT_CGI_PATH = "axis-cgi/audio/transmit.cgi";

    private final CgiClient cgiClient;

    public AudioClient() {
        this(new CgiClient());
    }

    /**
     * Package-private, so code in this package can supply its own CgiClient, while the public
     * constructor creates a new one.
     */
    AudioClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Streams contentLength bytes of audio (of the given content type, e.g. "audio/axis-mulaw-128")
     * from audioData; the task completes when the stream has been sent and answered, or fails or is
     * cancelled (which closes the connection).
     */
    public Task<Void> transmitAudioDataAsync(InputStream audioData, int contentLength, String contentType,
                                             VapixDevice device, CancellationToken cancellationToken) {
        // Null parameters means the request carries nothing beyond the stream, and the stream's
        // length and type pass through unchanged.
        return cgiClient.postAudioStreamAsync(device, AUDIO_TRANSMIT_CGI_PATH, null, audioData, contentLength,
                contentType, cancellationToken);
    }
}
