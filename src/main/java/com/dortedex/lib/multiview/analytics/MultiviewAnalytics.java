package com.dortedex.lib.multiview.analytics;

import com.dortedex.lib.multiview.stream.ConnectionInfo;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.measurement.MeasurementInfo;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.List;

/**
 * An interface that users of the {@link com.dortedex.lib.multiview.MultiviewAdapter} can implement in
 * order to get analytics Info for streams
 */
public interface MultiviewAnalytics {

    /**
     * Logs video info for a stream.
     *
     * @param streamInfo            stream info
     * @param formatsAndContainers  measurement info
     * @param error                 VideoPlayerError
     * @param streamType            streamType
     * @param retryCount            stream start retry attempts before this stream
     */
    void logVideoInfo(StreamInfo streamInfo, List<MeasurementInfo> formatsAndContainers,
            VideoPlayerError error, ConnectionInfo.StreamType streamType, int retryCount);

}
