/*
 * Keeps one running average of the last 50 stream start times, in milliseconds, for the whole
 * process, using static fields guarded by a single lock. A ring buffer and a running total let
 * each add update the average without summing all entries again. add records the value, logs it
 * with the camera name and returns the new average.
 */
package com.dortedex.lib.multiview.stream;

import com.dortedex.lib.log.AxisLog;

class RollingAverage {
    private static final int MAX_SIZE = 50;
    private static long total = 0;
    private static int currentSize = 0;
    private static int currentIndex = 0;
    private static long[] storedTimes = new long[MAX_SIZE];
    private static final Object LOCK = new Object();

    static long add(long value, String cameraName) {
        synchronized (LOCK) {
            if (currentSize < MAX_SIZE) {
                currentSize++;
            }

            // Replace the oldest stored value in the ring buffer
            total = total - storedTimes[currentIndex];
            // Until the buffer has wrapped, the slot still holds 0, so nothing is subtracted; the
            // 51st add overwrites slot 0 and drops its value from the total.
            total = total + value;
            storedTimes[currentIndex] = value;
            currentIndex++;
            if (currentIndex == MAX_SIZE) {
                currentIndex = 0;
            }

            long currentAverage = getCurrentAverage();
            AxisLog.v("Stream started in: " + value + " ms, average stream start time: "
                      + currentAverage + " ms. Camera: " + cameraName);
            return currentAverage;
        }
    }

    static long getCurrentAverage() {
        synchronized (LOCK) {
            // Long division truncates: adding 100 and then 105 gives 205 / 2 = 102. Before the
            // first add, currentSize is 0 and the division throws ArithmeticException.
            return (total / currentSize);
        }
    }
}
