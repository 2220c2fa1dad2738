/*
 * Keeps a PtzView's control overlay in step with a video player and its view. The overlay is
 * active only while the player reports PLAYING, and it is resized to the video view's new bounds
 * on every layout change. The constructor registers both listeners and starts the overlay
 * inactive. cleanup must be called to remove the listeners.
 */
package com.dortedex.avhs.video.ptz;

import android.view.View;

import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;

public class PtzAdapter implements VideoPlayer.StateChangedListener, View.OnLayoutChangeListener {
    private final VideoPlayer   videoPlayer;
    private final PtzView       ptzView;
    private final VideoView     videoView;

    public PtzAdapter(VideoPlayer videoPlayer, VideoView videoView, PtzView ptzView) {
        this.videoPlayer = videoPlayer;
        this.videoPlayer.addStateChangedListener(this);

        this.ptzView = ptzView;
        this.videoView = videoView;
        this.videoView.addOnLayoutChangeListener(this);

        // Stays inactive until a state change reports PLAYING.
        ptzView.setControlViewActive(false);
    }

    public void cleanup() {
        videoPlayer.removeStateChangedListener(this);
        videoView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onStateChanged(VideoPlayerState newState) {
        // Any state other than PLAYING, including paused or stopped, deactivates the control
        // overlay.
        ptzView.setControlViewActive(newState == VideoPlayerState.PLAYING);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the new bounds are passed on, and the old ones are ignored.
        ptzView.resizeControlView(left, top, right, bottom);
    }
}
