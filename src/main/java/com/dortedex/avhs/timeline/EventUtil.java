/*
 * Maps an event's metadata type code to a storage location, a UI priority and a streaming method.
 * The String overload of parseStorageType holds the core mapping. The EventDb overload feeds it
 * the event's metadata, and isSuitableForDirectConnection and getStreamingMethod both build on
 * that result. A null or unrecognised code falls back to UNKNOWN storage and PRIO_1.
 */
package com.dortedex.avhs.timeline;

import com.dortedex.avhs.data.StorageType;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.UiEventType;

public class EventUtil {
    private static final String TYPE_A = "a";  //Cloud
    private static final String TYPE_CR = "cr";
    private static final String TYPE_MR = "mr";
    private static final String TYPE_AX = "ax";  //External
    private static final String TYPE_CX = "cx";
    private static final String TYPE_MX = "mx";
    private static final String TYPE_EA = "ea";  //Edge
    private static final String TYPE_EC = "ec";
    private static final String TYPE_EM = "em";


    /**
     * Only CLOUD is excluded, so UNKNOWN also returns true; for example, an event with null
     * metadata is treated as suitable.
     */
    public static boolean isSuitableForDirectConnection(EventDb event) {
        return parseStorageType(event) != StorageType.CLOUD;
    }

    /**
     * The codes "a", "ax" and "ea" give PRIO_2, and the other six known codes give PRIO_3. Null or
     * any other string falls through to PRIO_1.
     */
    public static UiEventType parseUiEventType(String type) {
        if (type != null) {
            switch (type) {
                case TYPE_A:
                case TYPE_AX:
                case TYPE_EA:
                    return UiEventType.PRIO_2;
                case TYPE_CR:
                case TYPE_MR:
                case TYPE_CX:
                case TYPE_MX:
                case TYPE_EC:
                case TYPE_EM:
                    return UiEventType.PRIO_3;
            }
        }
        return UiEventType.PRIO_1;
    }

    /**
     * Cloud and external storage both use progressive HTTP download, and edge uses RTSP over HTTP.
     * UNKNOWN yields null, so callers must handle a null method.
     */
    public static StreamingMethod getStreamingMethod(EventDb event) {
        switch (parseStorageType(event)) {
            case CLOUD:
                return StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD;
            case EDGE:
                return StreamingMethod.RTSP_OVER_HTTP;
            case EXTERNAL:
                return StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD;
            case UNKNOWN:
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "A" or " a" gives UNKNOWN rather than CLOUD.
     */
    public static StorageType parseStorageType(String type) {
        if (type != null) {
            switch (type) {
                case TYPE_A:
                case TYPE_CR:
                case TYPE_MR:
                    return StorageType.CLOUD;
                case TYPE_AX:
                case TYPE_CX:
                case TYPE_MX:
                    return StorageType.EXTERNAL;
                case TYPE_EA:
                case TYPE_EC:
                case TYPE_EM:
                    return StorageType.EDGE;
            }
        }
        return StorageType.UNKNOWN;
    }

    /**
     * The event itself must not be null; a null metadata value is handled by the String overload.
     */
    public static StorageType parseStorageType(EventDb event) {
        return parseStorageType(event.getMetadata());
    }
}
