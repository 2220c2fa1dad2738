package com.dortedex.lib.multiview.rearrange

import com.dortedex.lib.multiview.stream.StreamViewResource

/**
 * Callback interface for rearrange the video streams
 */
interface RearrangeListener {

    /**
     * Live streams callback after rearrange the streams (ex: Swap)
     *
     * @param newLiveStreams List[ [StreamViewResource] ]
     */
    fun onStreamsRearranged(newLiveStreams: List<StreamViewResource>)
}
