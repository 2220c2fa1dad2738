/*
 * The life-cycle states of video, including DONE, which VideoPlayerState does not have.
 */
package com.dortedex.lib.streaming.internal;

public enum VideoState {
    STARTING,
    PLAYING,
    PAUSED,
    DONE,
    STOPPING,
    STOPPED
}
