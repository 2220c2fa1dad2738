/*
 * Routes an int resource id from a binding expression to ImageView.setImageResource.
 */
package com.dortedex.avhs.databinding;

import android.widget.ImageView;

public class ImageViewBindingAdapters {

    public static void setImageResource(ImageView imageView, int resourceId) {
        imageView.setImageResource(resourceId);
    }
}
