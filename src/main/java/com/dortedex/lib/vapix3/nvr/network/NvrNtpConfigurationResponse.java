/*
 * Maps a GetNtpConfigSuccess element with Simple XML. Each of the two flags is true only when its
 * text equals RequestBuilder.PARAM_VALUE_YES, so a missing element reads as false.
 */
package com.dortedex.lib.vapix3.nvr.network;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NTP settings of an NVR; "yes"/"no" flags as the device sends them.
 */
@Root(name = "GetNtpConfigSuccess", strict = false)
public class NvrNtpConfigurationResponse {

    @Element(name = "UseNtp", required = false)
    private String useNtp;
    @Element(name = "NtpAddress", required = false)
    private String ntpAddress;
    @Element(name = "NtpAddressDhcp", required = false)
    private String ntpAddressDhcp;

    public boolean isNtpUsed() {
        return RequestBuilder.PARAM_VALUE_YES.equals(useNtp);
    }

    /**
     * Null when the reply has no NtpAddress element.
     */
    public String getNtpAddress() {
        return ntpAddress;
    }

    public boolean isNtpAddressFromDhcp() {
        return RequestBuilder.PARAM_VALUE_YES.equals(ntpAddressDhcp);
    }
}
