package com.dortedex.lib.timeline;

import java.util.concurrent.TimeUnit;

/**
 * Holds definition of time and boundaries.
 */
@SuppressWarnings("unused")
public class TimeDefinition {

    private static final int INITIAL_TIME_INTERVAL_MILLIS = 3600000; // 1 h
    private static final int MAX_TIME_INTERVAL_MILLIS = 86400000; // 24 h

    private int defaultExportIntervalMillis;
    private int maxExportIntervalMillis;
    private int minVisibleIntervalMillis;

    // All times below are in milliseconds.
    private long endTimeBoundaryMillis;
    private long startTimeBoundaryMillis;
    // Time in the middle of the timeline.
    private long centerTimeMillis;

    private long punchInTimeMillis;
    private long punchOutTimeMillis;

    private long visibleStartTimeMillis;
    private long visibleEndTimeMillis;

    /**
     * Visible interval of the timeline
     */
    private int visibleTimeIntervalMillis;

    /**
     * Current duration between punch-in and punch-out times.
     */
    private int currentExportIntervalMillis;

    /**
     * Creates default time definition of an indefinite timeline.<br/>
     * Start time will be currentTime - 1 h, and center time will be currentTime - 30 min.
     *
     * @param currentTimeMillis the current time in millis to base definition on.
     */
    public TimeDefinition(long currentTimeMillis,
                          int defaultExportIntervalMillis,
                          int maxExportIntervalMillis,
                          int minVisibleIntervalMillis,
                          int maxTimestampAgeDays) {

        this(currentTimeMillis,
                currentTimeMillis - INITIAL_TIME_INTERVAL_MILLIS / 2,
                INITIAL_TIME_INTERVAL_MILLIS,
                defaultExportIntervalMillis,
                maxExportIntervalMillis,
                minVisibleIntervalMillis,
                maxTimestampAgeDays);
    }

    /**
     * Creates a time definition from externally generated initial values.
     */
    public TimeDefinition(long endTimeBoundaryMillis,
                          long centerTimeMillis,
                          long visibleTimeIntervalMillis,
                          int defaultExportIntervalMillis,
                          int maxExportIntervalMillis,
                          int minVisibleIntervalMillis,
                          int maxTimestampAgeDays) {

        this.visibleStartTimeMillis = centerTimeMillis - visibleTimeIntervalMillis / 2;
        this.visibleEndTimeMillis = centerTimeMillis + visibleTimeIntervalMillis / 2;
        // Recomputed from the halves, so an odd interval loses one millisecond: 3600001 becomes
        // 3600000.
        this.visibleTimeIntervalMillis = (int) (visibleEndTimeMillis - visibleStartTimeMillis);
        this.centerTimeMillis = (visibleStartTimeMillis + visibleEndTimeMillis) / 2;

        this.endTimeBoundaryMillis = endTimeBoundaryMillis;
        // Start boundary lies maxTimestampAgeDays before the end boundary: 7 days gives 604800000
        // ms earlier.
        this.startTimeBoundaryMillis = endTimeBoundaryMillis - TimeUnit.MILLISECONDS.convert(maxTimestampAgeDays, TimeUnit.DAYS);

        this.defaultExportIntervalMillis = defaultExportIntervalMillis;
        this.maxExportIntervalMillis = maxExportIntervalMillis;
        this.minVisibleIntervalMillis = minVisibleIntervalMillis;

        this.currentExportIntervalMillis = defaultExportIntervalMillis;
    }

    public void updateEndTimeBoundary(long endTimeBoundaryMillis) {
        this.endTimeBoundaryMillis = endTimeBoundaryMillis;
    }

    public void updateVisibleTimeInterval(long offsetMillis) {
        centerTimeMillis += offsetMillis;
        long timeDiff = ((long) visibleTimeIntervalMillis) / 2;
        // if the end- or start time boundaries will be exceeded, as a result of the changed center time,
        // visible start- and end times keep the visible interval, centered at the boundary value.
        if (centerTimeMillis < startTimeBoundaryMillis) {
            centerTimeMillis = startTimeBoundaryMillis;
            visibleStartTimeMillis = centerTimeMillis - timeDiff;
            visibleEndTimeMillis = centerTimeMillis + timeDiff;
        } else if (centerTimeMillis > endTimeBoundaryMillis) {
            centerTimeMillis = endTimeBoundaryMillis;
            visibleStartTimeMillis = centerTimeMillis - timeDiff;
            visibleEndTimeMillis = centerTimeMillis + timeDiff;
        } else {
            // Boundaries will not be exceeded, offset visible time accordingly.
            visibleStartTimeMillis += offsetMillis;
            visibleEndTimeMillis += offsetMillis;
        }
    }

    public void updateVisibleTimeInterval(float scale) {
        // A scale above 1 zooms in: 3600000 ms at scale 2 becomes 1800000 ms, before the 24 h cap
        // and the minimum interval apply.
        int newVisibleTimeInterval = Math.round(visibleTimeIntervalMillis / scale);

        // Never go over max length (eg. 24h)
        newVisibleTimeInterval = Math.min(newVisibleTimeInterval, MAX_TIME_INTERVAL_MILLIS);

        // Never go below minVisibleIntervalMillis
        newVisibleTimeInterval = Math.max(minVisibleIntervalMillis, newVisibleTimeInterval);

        // Half the change is added on each side; integer division can drop 1 ms, which is why the
        // interval is recomputed from the edges below.
        int timeDiff = (newVisibleTimeInterval - visibleTimeIntervalMillis) / 2;

        visibleStartTimeMillis -= timeDiff;
        visibleEndTimeMillis += timeDiff;
        centerTimeMillis = (visibleStartTimeMillis + visibleEndTimeMillis) / 2;
        visibleTimeIntervalMillis = (int) (visibleEndTimeMillis - visibleStartTimeMillis);
    }

    /**
     * Returns true if start or end of the time range specified is equal to or in between the visible
     * start and end time.
     * Also true if the time range specified encloses both visible start and end time.
     */
    public boolean isVisible(long startTime, long endTime) {
        // Start is inclusive and end exclusive at the visible start, end inclusive at the visible
        // end; the third term catches a range that spans the whole view.
        return ((visibleStartTimeMillis <= startTime && startTime < visibleEndTimeMillis) ||
                (visibleStartTimeMillis < endTime && endTime <= visibleEndTimeMillis) ||
                (startTime < visibleStartTimeMillis && visibleEndTimeMillis < endTime));
    }

    /**
     * Check if the specified time is in between the visible start and end time.
     *
     * @param time the time to check.
     * @return true if the specified time is within the visible time range.
     */
    public boolean isVisible(long time) {
        return (time >= visibleStartTimeMillis) && (time <= visibleEndTimeMillis);
    }

    /**
     * Returns true if the center time exceeds the time definition boundaries.
     * Direction specifies in which direction the test should be performed,
     * a positive value specifies that it should be tested towards the start time boundary,
     * and a negative value should test for the end time boundary.
     */
    public boolean isCenterTimeOutOfBounds(float direction) {
        // A positive direction tests the start boundary and a negative one the end boundary; zero
        // is never out of bounds.
        return (centerTimeMillis <= startTimeBoundaryMillis && direction > 0) ||
                (centerTimeMillis >= endTimeBoundaryMillis && direction < 0);
    }

    /**
     * Returns true if the timestamp provided is outside the min/max boundaries defined in this class.
     *
     * @param millis to check
     */
    public boolean isOutOfBounds(long millis) {
        return (millis < this.startTimeBoundaryMillis || millis > this.endTimeBoundaryMillis);
    }

    /**
     * Returns true if the timestamp range provided does not intersect this time definition range.
     *
     * @param startMillis start of interval
     * @param endMillis   end of interval
     * @return true if outside of this time definition<br>false if inside this time definition
     */
    public boolean isOutOfBounds(long startMillis, long endMillis) {
        return (endMillis < this.startTimeBoundaryMillis || startMillis > this.endTimeBoundaryMillis);
    }

    /**
     * @param start lower limit of the result
     * @return visible start limited to min/max boundaries.
     */
    public long getVisibleBoundedStart(long start) {
        return Math.max(Math.max(visibleStartTimeMillis, start), startTimeBoundaryMillis);
    }

    /**
     * @param end upper limit of the result
     * @return visible end limited to min/max boundaries.
     */
    public long getVisibleBoundedEnd(long end) {
        return Math.min(Math.min(visibleEndTimeMillis, end), endTimeBoundaryMillis);
    }

    public long getEndTimeBoundaryMillis() {
        return endTimeBoundaryMillis;
    }

    public long getStartTimeBoundaryMillis() {
        return startTimeBoundaryMillis;
    }

    public long getVisibleStartTimeMillis() {
        return visibleStartTimeMillis;
    }

    public long getVisibleEndTimeMillis() {
        return visibleEndTimeMillis;
    }

    public long getCenterTimeMillis() {
        return centerTimeMillis;
    }

    public int getVisibleTimeIntervalMillis() {
        return visibleTimeIntervalMillis;
    }

    public long getVisibleBoundStartMillis() {
        return Math.max(visibleStartTimeMillis, startTimeBoundaryMillis);
    }

    public long getVisibleBoundEndMillis() {
        return Math.min(visibleEndTimeMillis, endTimeBoundaryMillis);
    }

    public long getPunchInTimeMillis() {
        return punchInTimeMillis;
    }

    /**
     * Sets punch-in time.<br/>
     * If the punch-in time is located after punch-out time, punch-out time will be set to current punch-in time +
     * interval duration.
     */
    public void setPunchInTimeMillis() {
        // At or past the end boundary the marker is placed as a default-length interval ending at
        // the boundary.
        if (centerTimeMillis >= endTimeBoundaryMillis) {
            punchInTimeMillis = endTimeBoundaryMillis - defaultExportIntervalMillis;
            punchOutTimeMillis = endTimeBoundaryMillis;
            currentExportIntervalMillis = defaultExportIntervalMillis;
        } else {
            punchInTimeMillis = centerTimeMillis;
            // Punch-out is pushed forward only when punch-in would pass it, keeping the current
            // length but not beyond the end boundary.
            if (centerTimeMillis >= punchOutTimeMillis) {
                punchOutTimeMillis = centerTimeMillis + currentExportIntervalMillis;
                if (punchOutTimeMillis > endTimeBoundaryMillis) {
                    punchOutTimeMillis = endTimeBoundaryMillis;
                }
            }
            currentExportIntervalMillis = (int) (punchOutTimeMillis - punchInTimeMillis);
            // The interval is capped by moving punch-out, so punch-in stays at the center.
            if (currentExportIntervalMillis > maxExportIntervalMillis) {
                punchOutTimeMillis = punchInTimeMillis + maxExportIntervalMillis;
                currentExportIntervalMillis = maxExportIntervalMillis;
            }
        }
    }

    public void setPunchInTimeMillis(long punchInTimeMillis) {
        this.punchInTimeMillis = punchInTimeMillis;
    }

    public void setPunchOutTimeMillis(long punchOutTimeMillis) {
        this.punchOutTimeMillis = punchOutTimeMillis;
    }

    public long getPunchOutTimeMillis() {
        return punchOutTimeMillis;
    }

    /**
     * Sets punch-out time.<br/>
     * If the punch-out time is located before punch-in time, punch-in time will be set to current punch-out time -
     * interval duration.
     */
    public void setPunchOutTimeMillis() {
        // At or before the start boundary the marker becomes a default-length interval starting at
        // the boundary.
        if (centerTimeMillis <= startTimeBoundaryMillis) {
            punchOutTimeMillis = startTimeBoundaryMillis + defaultExportIntervalMillis;
            punchInTimeMillis = startTimeBoundaryMillis;
            currentExportIntervalMillis = defaultExportIntervalMillis;
        } else {
            punchOutTimeMillis = centerTimeMillis;
            // Punch-in is pulled back only when punch-out would pass it, keeping the current
            // length but not before the start boundary.
            if (centerTimeMillis <= punchInTimeMillis) {
                punchInTimeMillis = centerTimeMillis - currentExportIntervalMillis;
                if (punchInTimeMillis < startTimeBoundaryMillis) {
                    punchInTimeMillis = startTimeBoundaryMillis;
                }
            }
            currentExportIntervalMillis = (int) (punchOutTimeMillis - punchInTimeMillis);
            // The interval is capped by moving punch-in, so punch-out stays at the center.
            if (currentExportIntervalMillis > maxExportIntervalMillis) {
                punchInTimeMillis = punchOutTimeMillis - maxExportIntervalMillis;
                currentExportIntervalMillis = maxExportIntervalMillis;
            }
        }
    }

    /**
     * Sets the start time offset {X} milliseconds from center time (to the left).<br/>
     * Also sets end time to center time.
     */
    public void setDefaultExportInterval() {
        this.punchInTimeMillis = this.centerTimeMillis - this.defaultExportIntervalMillis;
        this.punchOutTimeMillis = this.centerTimeMillis;
        this.currentExportIntervalMillis = this.defaultExportIntervalMillis;
    }

    /**
     * Sets the start and end time each offset {X/2} milliseconds from center time.
     * Hence also marker is centered.
     */
    public void setExportIntervalMarkerCentered() {
        int defaultHalfExportInterval = this.defaultExportIntervalMillis / 2;
        this.punchInTimeMillis = this.centerTimeMillis - defaultHalfExportInterval;
        this.punchOutTimeMillis = this.centerTimeMillis + defaultHalfExportInterval;
        this.currentExportIntervalMillis = this.defaultExportIntervalMillis;
    }

    /**
     * Unlike the zoom method, no min or max limit is applied here, and the center is kept as is.
     */
    void setVisibleTimeIntervalMillis(long visibleTimeIntervalMillis) {
        visibleStartTimeMillis = centerTimeMillis - visibleTimeIntervalMillis / 2;
        visibleEndTimeMillis = centerTimeMillis + visibleTimeIntervalMillis / 2;
        this.visibleTimeIntervalMillis = (int) (visibleEndTimeMillis - visibleStartTimeMillis);
    }
}
