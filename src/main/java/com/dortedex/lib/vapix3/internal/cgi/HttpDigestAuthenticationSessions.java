/*
 * Keeps one digest session per device in a process-wide map. Setting a session replaces the
 * device's earlier one, and a device never set returns null.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import com.dortedex.lib.http.httpdigest.HttpDigestAuthenticationSession;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The latest digest session per device, so later requests can authenticate up front.
 */
class HttpDigestAuthenticationSessions {

    /**
     * The map is static and wrapped by synchronizedMap, so requests on different threads share it;
     * lookups go by the device's equals and hashCode.
     */
    private static final Map<VapixDevice, HttpDigestAuthenticationSession> sessions =
            Collections.synchronizedMap(new HashMap<VapixDevice, HttpDigestAuthenticationSession>());

    static HttpDigestAuthenticationSession getSessionForDevice(VapixDevice device) {
        return sessions.get(device);
    }

    static void setSessionForDevice(VapixDevice device, HttpDigestAuthenticationSession session) {
        sessions.put(device, session);
    }
}
