/*
 * Sends pan, tilt and zoom requests for one video source on one device through a PtzClient and
 * records each outcome in analytics. Every execute method logs the start, starts an asynchronous
 * bolts Task and returns at once. A continuation then hands the finished task to logToAnalytics,
 * which reports a failure or a success. The preset list is copied and sorted by number when the
 * object is built, and that one list is used for lookups, equality and hashing.
 */
package com.dortedex.avhs.video.ptz;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzCommand;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzPreset;
import com.dortedex.lib.ptz.communication.PtzSize;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.ptz.PtzClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DirectPtzCommunicator implements PtzCommunicator {
    private final int                   videoSourceId;
    /**
     * Sorted by ascending preset number in the constructor and never reordered afterwards.
     */
    private final List<PtzPreset>       presets;
    private final VapixDevice           vapixDevice;
    private final PtzClient             ptzClient;

    public DirectPtzCommunicator(VideoSource videoSource, VapixDevice device) {
        videoSourceId = videoSource.getId();

        // The copy keeps the sort from reordering the list held by the VideoSource.
        presets = new ArrayList<>(videoSource.getPtzPresets());
        Collections.sort(presets, new Comparator<PtzPreset>() {
            @Override
            public int compare(PtzPreset lhs, PtzPreset rhs) {
                // A negative difference puts lhs first, so presets numbered 7, 3 and 5 end up in
                // the order 3, 5, 7.
                return lhs.getNumber() - rhs.getNumber();
            }
        });

        vapixDevice = device;
        // One client per communicator serves every command sent through it.
        ptzClient = new PtzClient();
    }

    @Override
    public void executePtzCenterCommand(final PtzCenterCommand ptzCenterCommand) {
        AxisLog.d("Begin executing PTZ command: " + ptzCenterCommand.getType());
        PtzPoint point = ptzCenterCommand.getPoint();
        PtzSize size = ptzCenterCommand.getSize();
        CancellationTokenSource cts = new CancellationTokenSource();
        CancellationToken token = cts.getToken();
        // The point and size come from the command unchanged, and the source id and device select
        // which camera moves.
        ptzClient.centerAsync(point.getX(), point.getY(), size.getWidth(), size.getHeight(),
                videoSourceId, vapixDevice, token)
                .continueWith(new Continuation<Map<String,String>, Void>() {
                    @Override
                    public Void then(Task<Map<String,String>> response) {
                        logToAnalytics(response, ptzCenterCommand.getType());
                        return null;
                    }
                });
    }

    @Override
    public void executePtzZoomCommand(final PtzZoomCommand ptzZoomCommand) {
        AxisLog.d("Begin executing PTZ command: " + ptzZoomCommand.getType());
        // Scale is multiplied by the factor and truncated toward zero, so 0.5 gives 1500 and -0.25
        // gives -750.
        int zoomStep = (int) (ptzZoomCommand.getScale() * SCALE_TO_ZOOM_STEP_FACTOR);
        CancellationTokenSource cts = new CancellationTokenSource();
        CancellationToken token = cts.getToken();
        ptzClient.zoomRelativeAsync(zoomStep, videoSourceId, vapixDevice, token)
                .continueWith(new Continuation<Map<String,String>, Void>() {
                    @Override
                    public Void then(Task<Map<String,String>> response) {
                        logToAnalytics(response, ptzZoomCommand.getType());
                        return null;
                    }
                });
    }

    @Override
    public void executePtzGoToPresetCommand(PtzPreset ptzPreset) {
        AxisLog.d("Begin executing Go To Preset: " + ptzPreset.getName());
        CancellationTokenSource cts = new CancellationTokenSource();
        CancellationToken token = cts.getToken();
        // The preset is chosen on the device by its number, not by its name. No command type
        // exists here, so analytics receives null.
        ptzClient.goToServerPresetAsync(ptzPreset.getNumber(), videoSourceId, vapixDevice, token)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> response) {
                        logToAnalytics(response, null);
                        return null;
                    }
                });
    }

    @Override
    public List<PtzPreset> executePtzGetPresets() {

        // Returns the sorted list itself, not a copy.
        return presets;
    }

    /**
     * A faulted task is logged as a failure with its error, and a cancelled one is not logged at
     * all. Only a task that is neither is logged as a success.
     */
    private void logToAnalytics(Task task, PtzCommand.CommandType type) {
        if (task.isFaulted()) {
            AnalyticsAPI.INSTANCE.logPtzFailed(type, task.getError());
        } else if (!task.isCancelled()) {
            AnalyticsAPI.INSTANCE.logPtzSuccess(type);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DirectPtzCommunicator that = (DirectPtzCommunicator) o;

        // Two communicators are equal only when the source id, the sorted preset list and the
        // device all match.
        if (videoSourceId != that.videoSourceId) return false;
        return presets.equals(that.presets) && vapixDevice.equals(that.vapixDevice);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal objects get equal hashes.
        int result = videoSourceId;
        result = 31 * result + presets.hashCode();
        result = 31 * result + vapixDevice.hashCode();
        return result;
    }

    /**
     * Turns a command's scale into a relative zoom step, for example a scale of 2 becomes a step
     * of 6000.
     */
    private static final int SCALE_TO_ZOOM_STEP_FACTOR = 3000;
}
