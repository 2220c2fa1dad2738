/*
 * Keeps two counters for one stream. The start count only grows. The retry count grows with each
 * failed start and is reset to zero by resetCurrentStreamStartRetryAttempts, so
 * getCurrentStreamStartRetryAttempts gives the retries of the current run only.
 */
package com.dortedex.lib.multiview.analytics;

/**
 * Counts stream starts and the retries made since the last stream that played.
 */
public class AnalyticsVideoStreamCounter {
    private int successfulStreamStarts;
    private int currentStreamStartRetryAttempts;

    public void increaseSuccessfulStreamStarts() {
        successfulStreamStarts++;
    }

    public void increaseCurrentStreamStartRetryAttempts() {
        currentStreamStartRetryAttempts++;
    }

    public int getCurrentStreamStartRetryAttempts() {
        return currentStreamStartRetryAttempts;
    }

    public void resetCurrentStreamStartRetryAttempts() {
        currentStreamStartRetryAttempts = 0;
    }
}
