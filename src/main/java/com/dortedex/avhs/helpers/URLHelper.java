package com.dortedex.avhs.helpers;

/**
 * Turns a stream URL into the http(s) form that RTSP over HTTP(S) connects to, with the port
 * written out, since the streaming client does not fill in a default port.
 */
public class URLHelper {
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;

    public String createHttpUrlWithPortIfNeeded(String url, boolean secure) {
        int schemeEnd = url.indexOf("://");
        String rest = schemeEnd == -1 ? url : url.substring(schemeEnd + 3);
        int pathStart = rest.indexOf('/');
        if (pathStart == -1) {
            pathStart = rest.length();
        }
        String authority = rest.substring(0, pathStart);
        String hostAndPort = authority.substring(authority.lastIndexOf('@') + 1);
        if (!hostAndPort.matches(".*:\\d+")) {
            authority += ":" + (secure ? HTTPS_PORT : HTTP_PORT);
        }
        return (secure ? "https://" : "http://") + authority + rest.substring(pathStart);
    }
}
