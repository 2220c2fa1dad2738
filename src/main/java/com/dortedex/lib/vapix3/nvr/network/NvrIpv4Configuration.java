/*
 * Holds the IPv4 settings of an NVR, read by Simple XML from a GetIpv4ConfigSuccess element, where
 * unknown child elements are ignored. Values are kept as the strings from the XML; the enabled and
 * DHCP flags are turned into booleans only when read. Equality, hashing and text output cover all
 * five values.
 */
package com.dortedex.lib.vapix3.nvr.network;

import android.text.TextUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Represents IPv4 network settings of an NVR.
 */
@Root(name = "GetIpv4ConfigSuccess", strict = false)
public class NvrIpv4Configuration {

    /**
     * Flags count as set only on an exact, case-sensitive match with this value.
     */
    private static final String XML_VALUE_YES = "yes";

    /**
     * Required in the XML, so after parsing it is non-null; equals and hashCode rely on that.
     */
    @Element(name = "Enabled")
    private final String ipv4Enabled;
    @Element(name = "Dhcp")
    private final String dhcpEnabled;
    /**
     * Optional address values stay null when their element is missing.
     */
    @Element(name = "IpAddress", required = false)
    private final String ipAddress;
    @Element(name = "SubnetMask", required = false)
    private final String subnetMask;
    @Element(name = "DefaultRouter", required = false)
    private final String defaultRouter;

    /**
     * The parameter annotations repeat the field ones so Simple XML can fill the final fields
     * through this constructor.
     */
    public NvrIpv4Configuration(@Element(name = "Enabled") String ipv4Enabled,
                                @Element(name = "Dhcp") String dhcpEnabled,
                                @Element(name = "IpAddress", required = false) String ipAddress,
                                @Element(name = "SubnetMask", required = false) String subnetMask,
                                @Element(name = "DefaultRouter", required = false) String defaultRouter) {
        this.ipv4Enabled = ipv4Enabled;
        this.dhcpEnabled = dhcpEnabled;
        this.ipAddress = ipAddress;
        this.subnetMask = subnetMask;
        this.defaultRouter = defaultRouter;
    }

    public boolean isIpv4Enabled() {
        // TextUtils.equals accepts null, so a missing or null value, or "Yes", reads as false.
        return TextUtils.equals(XML_VALUE_YES, ipv4Enabled);
    }

    public boolean isDhcpEnabled() {
        return TextUtils.equals(XML_VALUE_YES, dhcpEnabled);
    }

    public String getIpv4Address() {
        return ipAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getDefaultRouterAddress() {
        return defaultRouter;
    }

    /**
     * Precondition: ipv4Enabled and dhcpEnabled must be non-null on both objects, as they are
     * compared directly; the three optional values are compared null-safely, two nulls counting as
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NvrIpv4Configuration that = (NvrIpv4Configuration) o;

        if (!ipv4Enabled.equals(that.ipv4Enabled))
            return false;
        if (!dhcpEnabled.equals(that.dhcpEnabled))
            return false;
        if (ipAddress != null ? !ipAddress.equals(that.ipAddress) : that.ipAddress != null)
            return false;
        if (subnetMask != null ? !subnetMask.equals(that.subnetMask) : that.subnetMask != null)
            return false;
        return defaultRouter != null ? defaultRouter.equals(that.defaultRouter) : that.defaultRouter == null;
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier hash over all fields, with 0 for each null optional value, so
        // equal objects hash the same.
        int result = ipv4Enabled.hashCode();
        result = 31 * result + dhcpEnabled.hashCode();
        result = 31 * result + (ipAddress != null ? ipAddress.hashCode() : 0);
        result = 31 * result + (subnetMask != null ? subnetMask.hashCode() : 0);
        result = 31 * result + (defaultRouter != null ? defaultRouter.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrIpv4Configuration{" +
                "ipv4Enabled='" + ipv4Enabled + '\'' +
                ", dhcpEnabled='" + dhcpEnabled + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", subnetMask='" + subnetMask + '\'' +
                ", defaultRouter='" + defaultRouter + '\'' +
                '}';
    }
}
