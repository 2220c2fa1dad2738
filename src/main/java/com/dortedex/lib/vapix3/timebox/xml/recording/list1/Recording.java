/*
 * Simple XML maps one recording element's attributes to strings. Only recordingid is required, so
 * a reply without it fails the read, while the other three stay null when absent. No time is
 * parsed, and the getters return the text unchanged.
 */
package com.dortedex.lib.vapix3.timebox.xml.recording.list1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One recording; times are as the device writes them (ISO 8601, UTC).
 */
@Root(name = "recording", strict = false)
public class Recording {

    @Attribute(name = "recordingid")
    private String recordingId;
    @Attribute(name = "diskid", required = false)
    private String diskId;
    @Attribute(name = "starttime", required = false)
    private String startTime;
    @Attribute(name = "stoptime", required = false)
    private String stopTime;

    public String getRecordingId() {
        return recordingId;
    }

    public String getDiskId() {
        return diskId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }
}
