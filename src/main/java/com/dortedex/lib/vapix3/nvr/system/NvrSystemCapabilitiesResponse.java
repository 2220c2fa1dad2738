/*
 * Holds the capabilities an NVR reports in an XML success response, bound by Simple XML through
 * the annotated constructor. Four numeric limits are stored as parsed. The Wifi element is kept as
 * raw text, and a boolean is derived from it once in the constructor. equals, hashCode and
 * toString cover both the raw text and the derived flag.
 */
package com.dortedex.lib.vapix3.nvr.system;

import android.text.TextUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetCapabilitiesSuccess", strict = false)
public class NvrSystemCapabilitiesResponse {
    @Element(name = "MaxDevices")
    private final int maxNbrOfDevices;
    @Element(name = "SwitchSpeed")
    private final int switchSpeed;
    @Element(name = "RecordingCapacity")
    private final int recordingCapacity;
    @Element(name = "PoeMax")
    private final int poeMax;
    /**
     * Raw Wifi text, kept alongside hasWifi so that equality and toString reflect exactly what the
     * device sent.
     */
    @Element(name = "Wifi")
    private final String wifiString;
    /**
     * Has no element annotation, so it is not part of the XML mapping; its value comes only from
     * wifiString in the constructor.
     */
    private final boolean hasWifi;

    public NvrSystemCapabilitiesResponse(@Element(name = "MaxDevices") int maxNbrOfDevices,
                                         @Element(name = "SwitchSpeed") int switchSpeed,
                                         @Element(name = "RecordingCapacity") int recordingCapacity,
                                         @Element(name = "PoeMax") int poeMax,
                                         @Element(name = "Wifi") String wifiString) {
        this.maxNbrOfDevices = maxNbrOfDevices;
        this.switchSpeed = switchSpeed;
        this.recordingCapacity = recordingCapacity;
        this.poeMax = poeMax;
        this.wifiString = wifiString;
        // The match is exact and case-sensitive: only "yes" gives true, while "Yes", "no", an
        // empty string or null give false. TextUtils.equals is null-safe, so a missing Wifi
        // element does not throw here.
        this.hasWifi = TextUtils.equals("yes", wifiString);
    }

    public int getMaxNbrOfDevices() {
        return maxNbrOfDevices;
    }

    public int getSwitchSpeed() {
        return switchSpeed;
    }

    public int getRecordingCapacity() {
        return recordingCapacity;
    }

    public int getPoeMax() {
        return poeMax;
    }

    public boolean hasWifi() {
        return hasWifi;
    }

    /**
     * Compares every stored field, including the derived flag. Because hasWifi follows from
     * wifiString, two objects with equal wifiString also agree on hasWifi.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NvrSystemCapabilitiesResponse)) return false;

        NvrSystemCapabilitiesResponse that = (NvrSystemCapabilitiesResponse) o;

        if (maxNbrOfDevices != that.maxNbrOfDevices) return false;
        if (switchSpeed != that.switchSpeed) return false;
        if (recordingCapacity != that.recordingCapacity) return false;
        if (poeMax != that.poeMax) return false;
        if (hasWifi != that.hasWifi) return false;
        return wifiString != null ? wifiString.equals(that.wifiString) : that.wifiString == null;
    }

    /**
     * Combines the same six fields that equals compares, with the flag counted as 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = maxNbrOfDevices;
        result = 31 * result + switchSpeed;
        result = 31 * result + recordingCapacity;
        result = 31 * result + poeMax;
        result = 31 * result + (wifiString != null ? wifiString.hashCode() : 0);
        result = 31 * result + (hasWifi ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrSystemCapabilitiesResponse{" +
                "maxNbrOfDevices=" + maxNbrOfDevices +
                ", switchSpeed=" + switchSpeed +
                ", recordingCapacity=" + recordingCapacity +
                ", poeMax=" + poeMax +
                ", wifiString='" + wifiString + '\'' +
                ", hasWifi=" + hasWifi +
                '}';
    }
}
