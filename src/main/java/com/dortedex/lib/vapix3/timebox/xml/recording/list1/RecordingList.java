/*
 * Reading a reply into this class with Simple XML gives access to its recordings element, which is
 * null when the reply has no such element.
 */
package com.dortedex.lib.vapix3.timebox.xml.recording.list1;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root of a record/list.cgi reply.
 */
@Root(name = "root", strict = false)
public class RecordingList {

    @Element(name = "recordings", required = false)
    private Recordings recordings;

    public Recordings getRecordings() {
        return recordings;
    }
}
