/*
 * The player states. Unlike VideoState, this enum has no DONE.
 */
package com.dortedex.lib.streaming.player;

public enum VideoPlayerState {
    STARTING,
    PLAYING,
    PAUSED,
    STOPPING,
    STOPPED
}
