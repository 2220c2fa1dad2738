/*
 * toString() is the constant's name, so renaming a constant changes what the native client
 * receives.
 */
package com.dortedex.lib.streaming;

/**
 * Transport of a stream; toString() is handed to the native client as its transport option.
 */
public enum StreamingMethod {
    RTSP_OVER_TCP,
    RTSP_OVER_HTTP,
    RTSP_OVER_HTTPS,
    HTTP_PROGRESSIVE_DOWNLOAD
}
