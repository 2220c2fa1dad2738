/*
 * An immutable holder for one frame: the constructor stores data, media type, timestamp and
 * status, and the getters return them. The array is kept by reference, so changes to it show
 * through getFrameData.
 */
package com.dortedex.mobileapps.rtspclient.lib;

/**
 * One frame read by the native client. Media types follow FFmpeg's AVMediaType; a status below
 * MEDIASTATUS_MEDIASTATE_OK is an error, and status 1 marks a key frame.
 */
public class MediaFrame {
    public static final int MEDIATYPE_UNKNOWN = -1;
    public static final int MEDIATYPE_VIDEO = 0;
    public static final int MEDIATYPE_AUDIO = 1;

    /**
     * OK is zero and both error codes are negative, so a status < 0 check covers end of stream and
     * unknown error alike.
     */
    public static final int MEDIASTATUS_MEDIASTATE_OK = 0;
    public static final int MEDIASTATUS_STREAM_EOF = -1;
    public static final int MEDIASTATUS_UNKNOWN_ERROR = -2;

    private final byte[] frameData;
    private final int mediaType;
    private final long timeStamp;
    private final int mediaStatus;

    public MediaFrame(byte[] frameData, int mediaType, long timeStamp, int mediaStatus) {
        this.frameData = frameData;
        this.mediaType = mediaType;
        this.timeStamp = timeStamp;
        this.mediaStatus = mediaStatus;
    }

    public byte[] getFrameData() {
        return frameData;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }
}
