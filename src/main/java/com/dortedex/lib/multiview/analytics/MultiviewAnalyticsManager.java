/*
 * Holds a single MultiviewAnalytics implementation, shared through the one enum constant, to which
 * stream analytics are delivered.
 */
package com.dortedex.lib.multiview.analytics;

import com.dortedex.lib.multiview.stream.ConnectionInfo;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.measurement.MeasurementInfo;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.List;

/**
 * Will deliver the Multiview analytics Info to the parent application
 */
public enum MultiviewAnalyticsManager{
    INSTANCE;

    static MultiviewAnalytics multiviewAnalytics;

    public void setMultiviewAnalytics(MultiviewAnalytics newMultiviewAnalytics) {
        multiviewAnalytics = newMultiviewAnalytics;
    }

    public MultiviewAnalytics getMultiviewAnalytics() {
        // When none is set, a new no-op stub is returned on each call, so callers never receive
        // null and their logging calls are simply dropped.
        return multiviewAnalytics != null ? multiviewAnalytics : new MultiviewAnalyticsStub();
    }

    private class MultiviewAnalyticsStub implements MultiviewAnalytics {

        @Override
        public void logVideoInfo(StreamInfo streamInfo, List<MeasurementInfo> formatsAndContainers,
                VideoPlayerError error, ConnectionInfo.StreamType streamType, int retryCount) {

        }
    }
}
