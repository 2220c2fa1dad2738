/*
 * Contract for setting up a stream in one video mode; initialConditionsMet says whether the mode
 * can start at all, and buildStreamRequest gives the request to stream with.
 */
package com.dortedex.avhs.video.player;

import com.dortedex.lib.streaming.StreamRequest;

/**
 * How VideoPlayerController sets up a stream in one video mode.
 */
interface StreamSetupStrategy {
    boolean initialConditionsMet();

    /**
     * Asks for new streaming info; the stream starts when it arrives.
     */
    void fallbackForInvalidStreamingInfo();

    StreamRequest buildStreamRequest();
}
