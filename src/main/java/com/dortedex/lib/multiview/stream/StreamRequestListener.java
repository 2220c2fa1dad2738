package com.dortedex.lib.multiview.stream;

import com.dortedex.lib.streaming.StreamRequest;

/**
 * A listener for the view to be notified about progress during a stream request action.
 */
public interface StreamRequestListener {

    /**
     * Called upon success
     *
     * @param streamRequest the successful stream request.
     */
    void onStreamRequestSuccess(StreamRequest streamRequest);

    /**
     * Called in case the stream could not be started.
     *
     * @param streamRequestStatus provides the reason why the stream could not be started
     */
    void onStreamRequestError(StreamRequestStatus streamRequestStatus);
}
