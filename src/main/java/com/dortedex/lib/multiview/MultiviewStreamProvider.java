/*
 * Supplies a stream count and, by position, each stream's info and view resource for the adapter
 * to list.
 */
package com.dortedex.lib.multiview;

import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamViewResource;

/**
 * Supplies the Adapter with {@link StreamViewResource} data.
 */
public interface MultiviewStreamProvider {

    int size();

    StreamInfo getStreamInfo(int position);

    StreamViewResource getStreamViewResource(int position);

}
