/*
 * A mutable holder with public fields and no checks. Its times are in milliseconds.
 */
package com.dortedex.lib.streaming.saveclip;

import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.StreamingMethod;

import java.util.Map;

/**
 * One clip for DownloadClipsTask: the recording starting at startMillis, exported from
 * offsetMillis into it for lengthMillis.
 */
public class ExportEvent {
    public String name;
    public long startMillis;
    public long offsetMillis;
    public long lengthMillis;
    public String rtspUrl;
    public StreamingMethod streamingMethod;
    public Map<String, String> additionalHeaders;

    @Override
    public String toString() {
        // StreamingHelper.hideCredentials masks credentials in the URL, and additionalHeaders are
        // left out of the text.
        return "ExportEvent{name=" + name + ", startMillis=" + startMillis + ", offsetMillis=" + offsetMillis
                + ", lengthMillis=" + lengthMillis + ", rtspUrl=" + (rtspUrl == null ? null : StreamingHelper.hideCredentials(rtspUrl))
                + ", streamingMethod=" + streamingMethod + '}';
    }
}
