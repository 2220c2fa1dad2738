/*
 * A single-method callback that receives a progress value as a double.
 */
package com.dortedex.mobileapps.rtspclient.lib;

public interface ProgressChangedListener {
    void onProgressChanged(double progress);
}
