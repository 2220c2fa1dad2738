/*
 * A callback for a single tap, with no position or view passed.
 */
package com.dortedex.lib.streaming.ui;

public interface OnTapListener {
    void onTap();
}
