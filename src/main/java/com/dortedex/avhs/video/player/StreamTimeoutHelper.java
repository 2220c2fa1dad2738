package com.dortedex.avhs.video.player;

import com.dortedex.lib.log.AxisLog;

/**
 * A helper to change the rendering timeout.
 */
public class StreamTimeoutHelper {

  static final int MINIMUM_RENDERING_TIMEOUT_MILLIS = 5000;
  static final int MAXIMUM_RENDERING_TIMEOUT_MILLIS = 20000;
  // Default minimum timeout unless we determine that a larger timeout is needed.
  private int defaultRenderTimeoutMillis = MINIMUM_RENDERING_TIMEOUT_MILLIS;

  /**
   * Resets the default timeout to the minimum.
   */
  public void resetDefaultTimeout() {
    defaultRenderTimeoutMillis = MINIMUM_RENDERING_TIMEOUT_MILLIS;
  }

  /**
   * Increases the default timeout if we are not already at the maximum possible.
   */
  public void increaseDefaultTimeoutIfPossible() {
    if (defaultRenderTimeoutMillis < MAXIMUM_RENDERING_TIMEOUT_MILLIS) {
      // Steps of 5000 from the 5000 minimum land exactly on 20000 after three calls (10000, 15000,
      // 20000), so the maximum is never overshot.
      defaultRenderTimeoutMillis += MINIMUM_RENDERING_TIMEOUT_MILLIS;

      AxisLog.d("Setting default rendering timeout to " + defaultRenderTimeoutMillis);
    }
  }

  /**
   * Returns a timeout to use in the current stream.
   *
   * @return The timeout in ms the stream player should use.
   */
  public int getRenderingTimeoutMillis(int frameRate) {
    // Timeout derived from the frame rate (GOP plus fast-forward seconds); never below the current
    // default.
    int maxDrawTimeouts = (((frameRate + 32 - 1) / frameRate) + (15 / frameRate)) * 1000;

    // At 25 fps the derived value is (56 / 25 + 15 / 25) * 1000 = 2000, which is below 5000, so
    // the default wins.
    if (maxDrawTimeouts < defaultRenderTimeoutMillis) {
      return defaultRenderTimeoutMillis;
    }

    return maxDrawTimeouts;
  }
}
