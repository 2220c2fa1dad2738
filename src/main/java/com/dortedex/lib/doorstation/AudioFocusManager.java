/*
 * Wraps an AudioManager so callers can take transient focus on the music stream and later release
 * it. requestFocus and abandonFocus share one stored listener, so the release matches the request.
 * Calls are expected in request-then-abandon order. An abandon without a prior request only logs.
 */
package com.dortedex.lib.doorstation;

import android.media.AudioManager;

import com.dortedex.lib.log.AxisLog;

/**
 * Handles requesting/abandoning audio focus.
 */
public class AudioFocusManager {

    private final AudioManager audioManager;
    /**
     * Set by requestFocus and cleared by abandonFocus; null means there is no outstanding request
     * to release.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    public AudioFocusManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    /**
     * Requests audio focus.
     *
     * @return true if audio focus was granted, otherwise false.
     */
    public boolean requestFocus() {

        // Store the listener so it is the same instance used in the abandon call.
        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                AxisLog.v("Audio focus changed: " + focusChange);
            }
        };

        // Each call replaces the stored listener, so a second request made before abandoning
        // leaves only the newest listener for abandonFocus to pass.
        final int result = audioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        switch (result) {
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                AxisLog.i("Obtained audio focus");
                return true;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                AxisLog.e("Failed to obtain audio focus");
                return false;
            // A delayed grant is treated as no focus, since the caller gets false and nothing here
            // waits for a later grant.
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                AxisLog.e("Audio focus request was DELAYED");
                return false;
            default:
                AxisLog.e("Unknown audio focus request result: " + result);
                return false;
        }
    }

    public void abandonFocus() {

        if (audioFocusChangeListener == null) {
            AxisLog.d("No audio focus changed listener to report a change to.");
            return;
        }

        // Passes the same listener instance given to requestAudioFocus, because the platform
        // identifies the focus request to drop by that listener.
        final int result = audioManager.abandonAudioFocus(audioFocusChangeListener);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AxisLog.i("Audio focus abandoned");
        } else {
            AxisLog.e("Failed to abandon audio focus");
        }

        // Cleared whatever the result, so a repeated abandonFocus stops at the null check above.
        audioFocusChangeListener = null;
    }
}
