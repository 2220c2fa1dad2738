/*
 * Conditions reported as warnings, kept separate from VideoPlayerError.
 */
package com.dortedex.lib.streaming.player;

public enum VideoPlayerWarning {
    FIRST_I_FRAME_LOST
}
