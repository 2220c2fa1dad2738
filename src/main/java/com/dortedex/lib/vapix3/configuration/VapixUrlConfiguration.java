package com.dortedex.lib.vapix3.configuration;

import com.dortedex.lib.vapix3.VapixDevice;

import java.net.URL;

/**
 * An interface supporting modifying urls used within the vapix3 library. This class
 * can be used to modify Urls as they are used within the library. This can for example enable tunneling of
 * requests through a proxy.
 */
public interface VapixUrlConfiguration {
    /**
     * Returns the URL to request instead of the original; the default returns it unchanged.
     */
    URL configureUrl(URL originalRequestUrl, VapixDevice vapixDevice);
}
