/*
 * Shows a handler's zoom state to UI tests by writing it as JSON into a VideoView's tag and
 * content description, and does nothing unless a system property enables it. One shared instance
 * is created on first use. Each update runs under the view's tagLock. The content description is
 * rewritten only when the view or the JSON text differs from the last write.
 */
package com.dortedex.lib.streaming.ui;

import android.view.View;

import com.dortedex.lib.log.AxisLog;

import org.json.JSONException;
import org.json.JSONObject;

class TestDebugSupport {

    private static final int VIDEO_VIEW_KEY = 4783;
    private static TestDebugSupport instance;
    private String lastJsonTag;
    private View lastVideoView;
    private boolean activate;

    private TestDebugSupport() {
        // Boolean.getBoolean is true only if this JVM system property is set to "true"; that also
        // turns on logging.
        if (Boolean.getBoolean("AXIS-ENABLE-METADATA-TEST")) {
            activate = true;
            AxisLog.enable();
            AxisLog.v("TestDebugSupport is enabled");
        }
    }

    public static TestDebugSupport getInstance() {
        if (instance == null) {
            instance = new TestDebugSupport();
        }
        return instance;
    }

    public void updateViewTag(VideoView videoView, ScaleAndTranslationHandler scaleHandler) {

        if (!activate) {
            return;
        }

        synchronized (videoView.tagLock) {
            AxisLog.v("updateViewTag for VideoView");

            // The same JSONObject tag is reused across calls, so any other keys in it stay.
            if (videoView.getTag() == null) {
                videoView.setTag(new JSONObject());
            }

            JSONObject jsonObject = (JSONObject) videoView.getTag();
            try {
                // A null handler writes zeros for every field.
                if (scaleHandler == null) {

                    jsonObject.put("scaleFactor", 0);
                    jsonObject.put("minScaleFactor", 0);
                    jsonObject.put("mediaWidth", 0);
                    jsonObject.put("mediaHeight", 0);

                } else {

                    jsonObject.put("scaleFactor", scaleHandler.getScaleFactor());
                    jsonObject.put("minScaleFactor", scaleHandler.getMinScaleFactor());
                    jsonObject.put("mediaWidth", scaleHandler.getMediaWidth());
                    jsonObject.put("mediaHeight", scaleHandler.getMediaHeight());
                }

                String jsString = jsonObject.toString();
                // On the first call lastVideoView is null, so the comparison short-circuits before
                // lastJsonTag is read.
                if (lastVideoView != videoView || !lastJsonTag.equals(jsString)) {
                    videoView.setContentDescription(jsString);

                    lastJsonTag = jsString;
                    lastVideoView = videoView;

                    AxisLog.v("set libstreaming UI view content description " + lastJsonTag);
                }
            } catch (JSONException e) {
                AxisLog.w("JSONException");
            }
        }
    }

}
