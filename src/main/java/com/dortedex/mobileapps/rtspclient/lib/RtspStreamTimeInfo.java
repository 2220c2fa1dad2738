package com.dortedex.mobileapps.rtspclient.lib;

/**
 * Plain value holder built from native results; time values are in units of the timebase.
 */
public class RtspStreamTimeInfo {

    private int timebaseNumerator;
    private int timebaseDenominator;
    private long startTime;
    private String creationTime;

    /**
     * No validation: a zero denominator is stored as is.
     */
    public RtspStreamTimeInfo(int timebaseNumerator, int timebaseDenominator, long startTime, String creationTime) {
        this.timebaseNumerator = timebaseNumerator;
        this.timebaseDenominator = timebaseDenominator;
        this.startTime = startTime;
        this.creationTime = creationTime;
    }

    /**
     * Returns the timebase numerator.
     * Used in combination with timebaseDenominator
     *
     * @return int
     */
    public int getTimebaseNumerator() {
        // Stream time in seconds is ticks multiplied by numerator over denominator; e.g. 1/90000
        // makes 180000 ticks equal 2 seconds.
        return timebaseNumerator;
    }

    /**
     * Returns the timebase denominator.
     * Used in combination with timebaseNumerator
     *
     * @return int
     */
    public int getTimebaseDenominator() {
        return timebaseDenominator;
    }

    /**
     * Returns the stream start time.
     *
     * @return long
     */
    public long getStartTime() {
        // Expressed in timebase units, not milliseconds; convert with the numerator and
        // denominator.
        return startTime;
    }

    /**
     * Returns the stream creation time.
     *
     * @return String
     */
    public String getCreationTime() {
        return creationTime;
    }
}
