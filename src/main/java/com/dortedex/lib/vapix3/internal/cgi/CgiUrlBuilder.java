/*
 * Turns a device, a CGI path and a parameter map into a request URL. createUrl takes the encoded
 * query from getCgiParameterString, then picks the base. For a proxy device the base is its path,
 * and any query in that path is split off and put ahead of the CGI parameters. Otherwise it is
 * plain http to the device's address and port. Each key and value goes through encode, which wraps
 * URLEncoder with UTF-8.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import com.dortedex.lib.vapix3.ProxyUrlVapixDevice;
import com.dortedex.lib.vapix3.VapixDevice;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds CGI URLs: http://address:port/cgiPath?k=v&..., or for a proxy device
 * protocol://proxyPath/cgiPath?proxyQuery&k=v&...
 */
class CgiUrlBuilder {

    static URL createUrl(VapixDevice device, String cgiPath, Map<String, String> cgiParameters)
            throws MalformedURLException {
        String base;
        String query = getCgiParameterString(cgiParameters);
        if (device instanceof ProxyUrlVapixDevice) {
            ProxyUrlVapixDevice proxyDevice = (ProxyUrlVapixDevice) device;
            base = proxyDevice.getPath();
            int queryStart = base.indexOf('?');
            if (queryStart >= 0) {
                String proxyQuery = base.substring(queryStart + 1);
                // The proxy's own query goes first, and the "&" is added only when there are CGI
                // parameters too.
                query = query.isEmpty() ? proxyQuery : proxyQuery + "&" + query;
                base = base.substring(0, queryStart);
            }
            base = proxyDevice.getProtocol() + "://" + (base.endsWith("/") ? base : base + "/");
        } else {
            base = "http://" + device.getAddress() + ":" + device.getPort() + "/";
        }
        return new URL(base + cgiPath + (query.isEmpty() ? "" : "?" + query));
    }

    /**
     * URL-encoded "k=v&k2=v2"; empty for null or no parameters.
     */
    static String getCgiParameterString(Map<String, String> cgiParameters) {
        if (cgiParameters == null) {
            return "";
        }
        StringBuilder parameters = new StringBuilder();
        for (Map.Entry<String, String> parameter : cgiParameters.entrySet()) {
            // The separator goes before every pair except the first; pair order follows the map's
            // iteration order.
            if (parameters.length() > 0) {
                parameters.append('&');
            }
            parameters.append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
        }
        return parameters.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new RuntimeException(e);
        }
    }
}
