/*
 * The failure causes a player reports, covering setup, rendering and reading.
 */
package com.dortedex.lib.streaming.player;

public enum VideoPlayerError {
    UNSUPPORTED_MEDIA,
    STREAM_SETUP_TIMEOUT,
    RENDER_TIMEOUT,
    FFMPEG_STREAM_OPEN,
    STREAM_READ
}
