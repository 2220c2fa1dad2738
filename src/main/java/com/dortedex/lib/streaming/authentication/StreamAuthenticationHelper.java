/*
 * Combines the transport and the authentication method into one answer that callers query.
 */
package com.dortedex.lib.streaming.authentication;

import com.dortedex.lib.streaming.StreamingMethod;

public class StreamAuthenticationHelper {
    private final StreamingMethod streamingMethod;
    private final StreamAuthenticationMethod authenticationMethod;

    public StreamAuthenticationHelper(StreamingMethod streamingMethod, StreamAuthenticationMethod authenticationMethod) {
        this.streamingMethod = streamingMethod;
        this.authenticationMethod = authenticationMethod;
    }

    /**
     * True when RTSP is tunnelled over HTTP(S) and the device authenticates in RTSP only, so the
     * HTTP tunnel must not fall back to digest authentication.
     */
    public boolean shouldOnlyUseRtspAuthentication() {
        // RTSP_OVER_HTTPS with RTSP gives true. RTSP_OVER_HTTP with HTTP, or RTSP_OVER_TCP with
        // either method, gives false.
        boolean tunnelled = streamingMethod == StreamingMethod.RTSP_OVER_HTTP
                || streamingMethod == StreamingMethod.RTSP_OVER_HTTPS;
        return tunnelled && authenticationMethod == StreamAuthenticationMethod.RTSP;
    }
}
