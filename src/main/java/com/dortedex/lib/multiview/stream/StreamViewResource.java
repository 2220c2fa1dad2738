/*
 * Contract for a stream view's data source: drawables for each state, configuration, stream and
 * snapshot requests answered through listeners, mapping player errors to actions, stream info, and
 * cancelling requests.
 */
package com.dortedex.lib.multiview.stream;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.Set;

public interface StreamViewResource {

    Integer getDrawableResourceFor(StreamViewState state);
    Set<StreamViewConfig> getStreamViewConfig();

    void getStreamRequest(StreamRequestListener streamRequestListener);
    void requestSnapshot(ImageView imageView, SnapshotRequestListener snapshotRequestListener);
    void capturedSnapshot(Bitmap bitmap);

    StreamViewAction getStreamViewAction(VideoPlayerError videoPlayerError);
    StreamInfo getStreamInfo();
    void cancelRequests();
}
