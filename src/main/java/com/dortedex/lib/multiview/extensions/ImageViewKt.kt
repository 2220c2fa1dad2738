/*
 * Sets an ImageView's drawable from the stream resource's mapping for a state, falling back to a
 * default drawable id.
 */
@file:JvmName("ImageViewKt")

package com.dortedex.lib.multiview.extensions

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.stream.StreamViewState

fun ImageView.setImageDrawableResourceFor(streamViewResource: StreamViewResource?, state: StreamViewState, @DrawableRes defaultResource: Int?) {
    val resource = streamViewResource?.getDrawableResourceFor(state) ?: defaultResource
    // With no resource and no default, the current image stays unchanged.
    if( resource != null ) setImageDrawable(resources.getDrawable(resource, null))
}
