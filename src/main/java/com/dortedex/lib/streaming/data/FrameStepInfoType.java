/*
 * The direction in which a single-frame step moves through playback.
 */
package com.dortedex.lib.streaming.data;

public enum FrameStepInfoType {
    Forward,
    Backward
}
