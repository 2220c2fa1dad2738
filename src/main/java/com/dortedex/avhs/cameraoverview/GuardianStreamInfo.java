/*
 * Wraps a VideoSource as a StreamInfo, taking its id and its display name from the source.
 */
package com.dortedex.avhs.cameraoverview;

import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.multiview.stream.AdditionalInfoHandler;
import com.dortedex.lib.multiview.stream.StreamInfo;

public class GuardianStreamInfo implements StreamInfo {

    private final VideoSource videoSource;

    public GuardianStreamInfo(VideoSource videoSource) {
        this.videoSource = videoSource;
    }

    @Override
    public long getId() {
        // The id is the int hashCode of the unique id, widened to long, so it stays within int
        // range.
        return videoSource.getUniqueId().hashCode();
    }

    @Override
    public String getName() {
        return videoSource.getDisplayName();
    }

    VideoSource getVideoSource() {
        return videoSource;
    }

    @Override
    public AdditionalInfoHandler getAdditionalInfoHandler() {
        return null;
    }

}
