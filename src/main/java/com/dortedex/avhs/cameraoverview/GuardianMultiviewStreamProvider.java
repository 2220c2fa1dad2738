/*
 * Adapts a list of video sources to the multiview stream provider interface by wrapping each
 * source in a GuardianStreamInfo once, at construction, in the given order. Positions index that
 * list, so they run from 0 to size() minus 1.
 */
package com.dortedex.avhs.cameraoverview;

import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.multiview.MultiviewStreamProvider;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamViewResource;

import java.util.ArrayList;
import java.util.List;

class GuardianMultiviewStreamProvider implements MultiviewStreamProvider {

    private final List<GuardianStreamInfo> streamInfos = new ArrayList<>();

    GuardianMultiviewStreamProvider(List<VideoSource> videoSources) {
        for (VideoSource videoSource : videoSources) {
            streamInfos.add(new GuardianStreamInfo(videoSource));
        }
    }

    @Override
    public StreamViewResource getStreamViewResource(int position) {
        // Creates a new resource object on each call.
        return new GuardianStreamViewResource(streamInfos.get(position));
    }

    @Override
    public StreamInfo getStreamInfo(int position) {
        return streamInfos.get(position);
    }

    @Override
    public int size() {
        return streamInfos.size();
    }
}
