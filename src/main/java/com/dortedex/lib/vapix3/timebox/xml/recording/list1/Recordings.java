/*
 * Collects the recording elements that sit directly inside recordings; inline = true means no
 * wrapper element surrounds the list entries.
 */
package com.dortedex.lib.vapix3.timebox.xml.recording.list1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "recordings", strict = false)
public class Recordings {

    /**
     * Stays empty (not null) when the span holds no recordings.
     */
    @ElementList(entry = "recording", inline = true, required = false)
    private List<Recording> recordingList = new ArrayList<>();

    public List<Recording> getRecordingList() {
        return recordingList;
    }
}
