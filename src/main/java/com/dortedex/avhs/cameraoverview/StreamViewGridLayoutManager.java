/*
 * Picks the column count once, from the is_landscape boolean resource, at the moment the manager
 * is built.
 */
package com.dortedex.avhs.cameraoverview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dortedex.avhs.R;

/**
 * Grid of camera tiles in an alarm zone row: two columns in portrait, three in landscape.
 */
class StreamViewGridLayoutManager extends GridLayoutManager {

    StreamViewGridLayoutManager(Context context) {
        super(context, context.getResources().getBoolean(R.bool.is_landscape) ? 3 : 2);
    }
}
