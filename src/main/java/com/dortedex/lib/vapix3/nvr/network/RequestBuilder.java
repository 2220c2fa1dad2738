/*
 * Builds the query parameter maps for NVR network requests: reading NTP, IPv4 or IPv6 settings and
 * writing NTP settings. Each map carries schema version 1, and booleans are sent as "yes" or "no".
 * The constants are package-visible so other classes in this package can use the same keys and
 * values.
 */
package com.dortedex.lib.vapix3.nvr.network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class RequestBuilder {

    static final String PARAM_VALUE_NO = "no";
    static final String PARAM_VALUE_YES = "yes";

    static final String PARAM_SCHEMA_VERSION = "schemaversion";
    static final String PARAM_VALUE_SCHEMA_VERSION_1 = "1";

    static final String PARAM_USE_NTP = "usentp";
    static final String PARAM_NTP_ADDRESS = "ntpaddr";
    static final String PARAM_NTP_ADDRESS_DHCP = "ntpaddrdhcp";

    /**
     * Only static builders; no instances are made.
     */
    private RequestBuilder() { /* private constructor */ }

    static Map<String, String> makeGetNtpRequest() {
        return Collections.singletonMap(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
    }

    /**
     * Example: (true, null, false) gives schemaversion=1, usentp=yes, ntpaddrdhcp=no, with no
     * ntpaddr key.
     */
    static Map<String, String> makeSetNtpRequest(boolean useNtp, String ntpAddress, boolean dhcpNtp) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
        parameters.put(PARAM_USE_NTP, useNtp ? PARAM_VALUE_YES : PARAM_VALUE_NO);

        // A null address leaves the key out; an empty string is still sent.
        if (ntpAddress != null) {
            parameters.put(PARAM_NTP_ADDRESS, ntpAddress);
        }

        parameters.put(PARAM_NTP_ADDRESS_DHCP, dhcpNtp ? PARAM_VALUE_YES : PARAM_VALUE_NO);
        return parameters;
    }

    /**
     * The three get builders each return the same immutable one-entry map, schemaversion=1.
     */
    static Map<String, String> makeGetIpv4ConfigurationRequest() {
        return Collections.singletonMap(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
    }

    static Map<String, String> makeGetIpv6ConfigurationRequest() {
        return Collections.singletonMap(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
    }
}
