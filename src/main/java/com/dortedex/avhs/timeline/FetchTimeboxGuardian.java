package com.dortedex.avhs.timeline;

import com.dortedex.avhs.communication.ApiClient;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.FetchTimeboxFromServer;
import com.dortedex.lib.timeline.TimeboxDb;

import java.util.List;

/**
 * Fetches the recordings of one video source for the timeline. The server counts time in
 * microseconds; the timeline in milliseconds.
 */
public class FetchTimeboxGuardian implements FetchTimeboxFromServer {
    private static final long MICROS_PER_MILLI = 1000L;

    private final VideoSource videoSource;

    public FetchTimeboxGuardian(VideoSource videoSource) {
        this.videoSource = videoSource;
    }

    @Override
    public String getSerialNumber() {
        return videoSource.getDeviceId();
    }

    @Override
    public int getVideoSourceId() {
        return videoSource.getId();
    }

    @Override
    public List<EventDb> fetchEvents(TimeboxDb timeboxDb) throws ApiErrorException {
        ApiClient apiClient = ApiClient.shared;
        if (apiClient == null) {
            throw new ApiErrorException(ApiError.SETUP_ERROR, "ApiClient.shared does not exist");
        }
        long start = timeboxDb.getStartTimeMillis();
        long end = timeboxDb.getEndTimeMillis();
        return EventDbTransformer.INSTANCE.transformEvents(
                apiClient.retrieveEvents(videoSource, start * MICROS_PER_MILLI, end * MICROS_PER_MILLI, null),
                start, end, timeboxDb);
    }
}
