/*
 * The path is passed to the superclass in place of an address, with port -1 and null credentials.
 * It is also kept here together with the protocol. usesProxyUrl returns true, so callers can tell
 * this device apart.
 */
package com.dortedex.lib.vapix3;

/**
 * A device reached through a proxy URL ("host[:port]/path[?query]" plus its protocol) instead of
 * its own address; the proxy authenticates, so no credentials are held.
 */
public class ProxyUrlVapixDevice extends VapixDevice {
    private final String protocol;
    private final String path;

    public ProxyUrlVapixDevice(String protocol, String path, String deviceId) {
        super(path, -1, null, null, deviceId);
        this.protocol = protocol;
        this.path = path;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean usesProxyUrl() {
        return true;
    }
}
