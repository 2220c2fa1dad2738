/*
 * Decodes a device reply as UTF-8 and deserializes it with Simple XML into RecordingList, then
 * returns its nested recording list.
 */
package com.dortedex.lib.vapix3.timebox;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.RecordingList;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.simpleframework.xml.core.Persister;

class ResponseParser {

    static List<Recording> parseEventListXml(byte[] result) throws InvalidServerResponseVapixException {
        String resultString = new String(result, StandardCharsets.UTF_8);

        List<Recording> recordingList = null;

        try {

            RecordingList recordingListXml = new Persister().read(RecordingList.class, resultString);

            // Each nesting level is checked, so a missing level leaves recordingList null instead
            // of throwing NullPointerException.
            if (recordingListXml != null && recordingListXml.getRecordings() != null &&
                    recordingListXml.getRecordings().getRecordingList() != null) {
                recordingList = recordingListXml.getRecordings().getRecordingList();
            }

        } catch (Exception e) {

            // Any parse failure is wrapped, so callers only handle this one exception type.
            throw new InvalidServerResponseVapixException(e);
        }

        // Only null is rejected here, and a parsed empty list is returned as is.
        if (recordingList == null) {
            throw new InvalidServerResponseVapixException("Empty or null list of recordings");
        }

        return recordingList;
    }
}
