/*
 * Mirrors a VideoView's playback state into its tag and content description as JSON, but only when
 * the system property AXIS-ENABLE-METADATA-TEST is true at first use. getInstance creates the
 * single instance lazily, and its constructor reads the property once. updateViewTag then writes
 * the controller state and request details into the JSON and skips rewriting a description that
 * has not changed.
 */
package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.ui.SurfaceProvider;
import com.dortedex.lib.streaming.ui.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

class TestDebugSupport {

    static private TestDebugSupport instance;

    static public TestDebugSupport getInstance() {
        if (instance == null) {
            instance = new TestDebugSupport();
        }
        return instance;
    }

    private String lastJsonTag = "";
    private static final int STREAMING_MANAGER_KEY = 3452;
    /**
     * Last view and JSON text written, used to skip rewriting an unchanged description.
     */
    private VideoView lastVideoView;
    private boolean activate;

    private TestDebugSupport() {
        // Boolean.getBoolean is true only when the property's value is "true", ignoring case;
        // activation also turns on AxisLog.
        if (Boolean.getBoolean("AXIS-ENABLE-METADATA-TEST")) {
            activate = true;
            AxisLog.enable();
            AxisLog.v("TestDebugSupport is enabled");
        }
    }

    public boolean isActivated() {
        return activate;
    }

    public void updateViewTag(SurfaceProvider surfaceProvider, VideoController videoController, StreamRequest streamRequest) {
        if (!isActivated()) {
            return;
        }
        // Only VideoView surfaces carry a tag to write; other providers are skipped.
        if (!(surfaceProvider instanceof VideoView)) {
            return;
        }
        VideoView videoView = ((VideoView) surfaceProvider);
        // The tag's JSON is read and changed under the view's tagLock; a null controller leaves it
        // untouched.
        synchronized (videoView.tagLock) {
            AxisLog.v("updateViewTag for StreamingManager");
            if (videoController == null) return;
            if (videoView.getTag() == null) {
                videoView.setTag(new JSONObject());
            }
            // An existing tag is assumed to be a JSONObject, and keys from earlier calls are
            // overwritten in place.
            JSONObject json = (JSONObject) videoView.getTag();
            try {
                json.put("videoViewState", videoController.getState().name());
                json.put("isRenderingStarted", videoController.isRenderingStarted());
                // Converts microseconds to whole seconds, truncated: 2,750,000 µs gives 2.75,
                // stored as 2.
                float offset = (float) videoController.getPlayOffsetInMicros() / 1000000;
                json.put("videoViewPlayOffsetInSecond", (int) offset);
                json.put("rtspUrl", StreamingHelper.hideCredentials(streamRequest.getUrl()));
                json.put("protocol", streamRequest.getStreamingMethod().toString());
                String jsonText = json.toString();

                // Only update the description when the view or its content changed
                if (lastVideoView != videoView || !lastJsonTag.equals(jsonText)) {
                    videoView.setContentDescription(json.toString());
                    lastVideoView = videoView;
                    lastJsonTag = jsonText;
                    AxisLog.v("set libstreaming view content description " + lastJsonTag);
                }
            } catch (JSONException e) {
                // A JSON failure is only logged, and the description keeps its previous value.
                AxisLog.w("JSONException");
            }
        }
    }
}
