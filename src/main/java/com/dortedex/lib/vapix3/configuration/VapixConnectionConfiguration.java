package com.dortedex.lib.vapix3.configuration;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;

import java.net.HttpURLConnection;

/**
 * An interface supporting modifying HttpUrlConnections used within the vapix3 library. This class
 * can be used to apply custom headers to request, for example if proxy authentication is needed.
 */
public interface VapixConnectionConfiguration {

    /**
     * Gives the user an opportunity to modify the connection before it is opened.
     * @param httpUrlConnection A HttpUrlConnection that will be used.
     * @param device The device for which the connection will be opened.
     * @param cancellationToken A token indicating if the request should be cancelled or not.
     */
    void customConfiguration(HttpURLConnection httpUrlConnection,
                             VapixDevice device,
                             CancellationToken cancellationToken);
}
