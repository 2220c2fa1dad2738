/*
 * Holds the IPv6 settings of an NVR, read by Simple XML from a GetIpv6ConfigSuccess element:
 * whether IPv6 is on, and a link-local address. Values stay as XML strings until read. Unlike the
 * IPv4 class, every field here is compared and hashed null-safely.
 */
package com.dortedex.lib.vapix3.nvr.network;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Represents IPv6 network settings of an NVR.
 */
@Root(name = "GetIpv6ConfigSuccess")
public class NvrIpv6Configuration {

    private static final String XML_VALUE_YES = "yes";

    @Element(name = "Enabled")
    private final String enabled;
    @Element(name = "LinkLocalIpv6Address", required = false)
    private final String linkLocalIpv6Address;

    /**
     * The parameter annotations match the field ones so Simple XML can set the final fields
     * through this constructor.
     */
    public NvrIpv6Configuration(@Element(name = "Enabled") String enabled, @Element(name = "LinkLocalIpv6Address", required = false) String linkLocalIpv6Address) {
        this.enabled = enabled;
        this.linkLocalIpv6Address = linkLocalIpv6Address;
    }

    public boolean isIpv6Enabled() {
        // Only the exact string "yes" counts as enabled; null, "no" or "YES" give false.
        return enabled != null && enabled.equals(XML_VALUE_YES);
    }

    public String getIpv6LinkLocalAddress() {
        return linkLocalIpv6Address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NvrIpv6Configuration that = (NvrIpv6Configuration) o;

        // Both fields are compared null-safely, so two objects with all values null are equal.
        if (enabled != null ? !enabled.equals(that.enabled) : that.enabled != null)
            return false;
        return linkLocalIpv6Address != null ? linkLocalIpv6Address.equals(that.linkLocalIpv6Address) : that.linkLocalIpv6Address == null;
    }

    @Override
    public int hashCode() {
        // A null field adds 0 to the hash, which keeps it consistent with equals.
        int result = enabled != null ? enabled.hashCode() : 0;
        result = 31 * result + (linkLocalIpv6Address != null ? linkLocalIpv6Address.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrIpv6Configuration{" +
                "enabled='" + enabled + '\'' +
                ", linkLocalIpv6Address='" + linkLocalIpv6Address + '\'' +
                '}';
    }
}
