package com.dortedex.avhs.video.player;

import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.helpers.DirectConnectionHelper;
import com.dortedex.avhs.timeline.EventUtil;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.timeline.EventDb;

/**
 * Helper class to generate the playback and live view streaming methods based on the given event
 * database and video source.
 */
class StreamingMethodHelper {

  private final VideoSource videoSource;
  private final DirectConnectionHelper directConnectionHelper;

  StreamingMethodHelper(VideoSource videoSource) {
    this(videoSource, new DirectConnectionHelper());
  }

  /**
   * The connection helper is passed in so the direct-connection decision can be replaced. The
   * single-argument constructor always creates a new one.
   */
  StreamingMethodHelper(VideoSource videoSource, DirectConnectionHelper directConnectionHelper) {
    this.videoSource = videoSource;
    this.directConnectionHelper = directConnectionHelper;
  }

  /**
   * Return the playback streaming method to be used based on the given event database. HTTP
   * progressive download is used if the event uses it, otherwise the same streaming method as live
   * view is used.
   *
   * @param eventDb the event database to be played.
   * @return the streaming method to use for playback.
   */
  StreamingMethod getPlaybackStreamingMethod(EventDb eventDb) {
    StreamingMethod eventStreamingMethod = EventUtil.getStreamingMethod(eventDb);
    // Only progressive download is taken from the event. Any other method recorded in the event
    // falls back to the live view choice.
    return eventStreamingMethod == StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD ?
            StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD : getLiveViewStreamingMethod();
  }

  /**
   * Return the live view streaming method to be used based on the video source. RTSP over TCP is
   * used when a direct connection should be attempted, and RTSP over HTTPS otherwise.
   *
   * @return the live view streaming method based on the video source.
   */
  StreamingMethod getLiveViewStreamingMethod() {
    // This is re-evaluated on every call and never cached, so it follows the helper's current
    // answer for this video source.
    return directConnectionHelper.shouldAttemptDirectConnection(videoSource) ?
            StreamingMethod.RTSP_OVER_TCP : StreamingMethod.RTSP_OVER_HTTPS;
  }
}
