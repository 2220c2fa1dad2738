/*
 * Bundles a MediaFrame with its frame index and whether it is an I-frame.
 */
package com.dortedex.lib.streaming.data

import com.dortedex.mobileapps.rtspclient.lib.MediaFrame

data class MediaFrameInfo (
        val mediaFrame: MediaFrame,
        val frameIndex: Int,
        val isIFrame: Boolean
        )
