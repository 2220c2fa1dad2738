/*
 * Keeps one MeasurementInfo timer for each MeasureType, both created up front, along with the
 * stream's type. Callers start and stop timers by type. collectMeasurements returns clones of the
 * finished timers, optionally ending open timers first and clearing them afterwards.
 */
package com.dortedex.lib.multiview.stream.measurement;

import com.dortedex.lib.multiview.stream.ConnectionInfo.StreamType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamMeasurement {
    /**
     * Both MeasureType values have an entry, so the lookups below find a timer for every listed
     * type.
     */
    private Map<MeasureType, MeasurementInfo> measurements = new HashMap<MeasureType, MeasurementInfo>() {{
        put(MeasureType.STREAM_LOADING_TIME, new MeasurementInfo(MeasureType.STREAM_LOADING_TIME));
        put(MeasureType.STREAM_PLAY_TIME, new MeasurementInfo(MeasureType.STREAM_PLAY_TIME));
    }};

    private StreamType streamType;

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    public StreamType getStreamType() {
        // An unset or null type is reported as StreamType.OTHER.
        return streamType == null ? StreamType.OTHER : streamType;
    }

    public void startMeasure(MeasureType measureType){
        measurements.get(measureType).start();
    }

    public void stopMeasure(MeasureType measureType) {
        measurements.get(measureType).end();
    }

    public long getDurationMillis(MeasureType measureType) {
        return measurements.get(measureType).getDurationMillis();
    }

    public long getStart(MeasureType measureType) {
        return measurements.get(measureType).getStart();
    }

    public long getEnd(MeasureType measureType) {
        return measurements.get(measureType).getEnd();
    }

    /**
     * An end of 0 marks an open timer, which endOpen ends now. Only entries with positive start,
     * end and duration are returned. They are cloned before the originals are cleared.
     */
    public List<MeasurementInfo> collectMeasurements(boolean endOpen, boolean clear) {
        List<MeasurementInfo> measurementInfoList = new ArrayList<>();
        for (MeasurementInfo info : measurements.values()) {
            if (endOpen && info.getEnd() == 0) {
                info.end();
            }

            if (info.getEnd() > 0 && info.getStart() > 0 && info.getDurationMillis() > 0) {
                measurementInfoList.add(info.clone());
            }

            if (clear) {
                info.clear();
            }
        }
        return measurementInfoList;
    }

    public boolean hasValidMeasurements(MeasureType... measureTypes) {
        for (MeasureType measureType : measureTypes) {
            // Only a negative duration fails; a zero duration passes.
            if (getDurationMillis(measureType) < 0) {
                return false;
            }
        }
        return true;
    }

    public enum MeasureType {
        STREAM_LOADING_TIME,
        STREAM_PLAY_TIME
    }
}
