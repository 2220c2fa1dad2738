/*
 * Holds one start and end pair of timestamps for a MeasureType. Calling start() again begins a new
 * measurement. clone() copies both timestamps, so the timing can be kept while this instance is
 * reused.
 */
package com.dortedex.lib.multiview.stream.measurement;

import com.dortedex.lib.multiview.stream.measurement.StreamMeasurement.MeasureType;

/**
 * One timed measurement in wall-clock milliseconds; 0 means not started or not ended, and the
 * duration is end minus start, so it is negative while only the start is set.
 */
public class MeasurementInfo {
    private final MeasureType measureType;
    private long start;
    private long end;

    public MeasurementInfo(MeasureType measureType) {
        this.measureType = measureType;
    }

    public void start() {
        start = System.currentTimeMillis();
        // Resetting end stops an end from the previous run from pairing with the new start and
        // giving a false positive duration.
        end = 0;
    }

    public void end() {
        end = System.currentTimeMillis();
    }

    public void clear() {
        start = 0;
        end = 0;
    }

    public MeasureType getMeasureType() {
        return measureType;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * For example, start 1000 and end 1250 give 250. With end still 0, the same start gives -1000.
     */
    public long getDurationMillis() {
        return end - start;
    }

    @Override
    public MeasurementInfo clone() {
        MeasurementInfo copy = new MeasurementInfo(measureType);
        copy.start = start;
        copy.end = end;
        return copy;
    }
}
