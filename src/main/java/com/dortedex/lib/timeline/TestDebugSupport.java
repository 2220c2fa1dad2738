/*
 * Writes a JSON snapshot of the timeline into the view's tag object and copies its text into the
 * view's content description. The snapshot holds the center and visible times, the interval
 * labels, each timebox's bounds, status and event count, and the punch-in and punch-out state. The
 * system property is read once, when the singleton is created, so setting it later has no effect
 * on an instance that already exists.
 */
package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.TimeIntervalMarkers;
import com.dortedex.lib.timeline.content.UiTimebox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Lazy singleton that mirrors the timeline state into a TimelineView's tag and content
 * description, only when the system property AXIS-ENABLE-METADATA-TEST is true.
 */
class TestDebugSupport {

    private static TestDebugSupport instance;
    /**
     * Text of the last snapshot written; together with lastTimelineView it avoids setting the same
     * description again.
     */
    private String lastJsonTag = "";
    /**
     * Starts as null, so the first call always sets the description.
     */
    private TimelineView lastTimelineView;
    private boolean activate;

    private TestDebugSupport() {
        if (Boolean.getBoolean("AXIS-ENABLE-METADATA-TEST")) {
            activate = true;
            AxisLog.enable();
            AxisLog.v("TestDebugSupport is enabled");
        }
    }

    /**
     * Not synchronized. The first callers must be on one thread or two instances can be made.
     */
    public static TestDebugSupport getInstance() {
        if (instance == null) {
            instance = new TestDebugSupport();
        }
        return instance;
    }

    public void updateViewTag(TimelineView timelineView, TimeDefinition timeDefinition,
                              TimeIntervalMarkers timeIntervalMarkers, List<UiTimebox> timeboxes,
                              boolean punchInOutMode) {
        if (!activate) {
            return;
        }
        // Locks on the view, because the tag's JSONObject is changed in place and reused across
        // calls.
        synchronized (timelineView) {
            if (timelineView.getTag() == null) {
                // Created once; later calls overwrite the same keys in this object.
                timelineView.setTag(new JSONObject());
            }
            JSONObject json = (JSONObject) timelineView.getTag();
            try {
                json.put("centerTime", timeDefinition.getCenterTimeMillis());
                json.put("visibleStartTime", timeDefinition.getVisibleStartTimeMillis());
                json.put("visibleEndTime", timeDefinition.getVisibleEndTimeMillis());
                json.put("labels", new JSONArray(timeIntervalMarkers.getLabels()));
                JSONArray boxes = new JSONArray();
                for (UiTimebox timebox : timeboxes) {
                    boxes.put(new JSONObject()
                            .put("start", timebox.start)
                            .put("end", timebox.end)
                            .put("status", timebox.getStatus().name())
                            .put("events", timebox.getEvents().size()));
                }
                json.put("timeboxes", boxes);
                json.put("punchInOutMode", punchInOutMode);
                json.put("punchInTime", timeDefinition.getPunchInTimeMillis());
                json.put("punchOutTime", timeDefinition.getPunchOutTimeMillis());
                String jsonText = json.toString();
                // Only update the description when the view or its content changed
                if (lastTimelineView != timelineView || !lastJsonTag.equals(jsonText)) {
                    timelineView.setContentDescription(jsonText);
                    lastJsonTag = jsonText;
                    lastTimelineView = timelineView;
                    AxisLog.v("set timeline view content description " + lastJsonTag);
                }
            } catch (JSONException e) {
                // On failure the content description keeps its previous value.
                AxisLog.w("JSONException");
            }
        }
    }
}
