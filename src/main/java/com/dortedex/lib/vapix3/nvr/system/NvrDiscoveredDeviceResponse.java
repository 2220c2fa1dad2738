/*
 * Holds one device entry from an XML listing of discovered devices, filled in by Simple XML
 * through the annotated constructor because every field is final. All five values are kept as
 * parsed except the MAC address, which the constructor normalizes once by dropping colons and
 * upper-casing. equals, hashCode and toString all work on that normalized MAC, so two entries that
 * differ only in MAC formatting are treated as the same device.
 */
package com.dortedex.lib.vapix3.nvr.system;

import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Device", strict = false)
public class NvrDiscoveredDeviceResponse {
    @Element(name = "Name")
    private final String name;
    @Element(name = "Type")
    private final String type;
    @Element(name = "Ip")
    private final String ip;
    @Element(name = "Interface")
    private final String interfaceType;
    @Element(name = "Mac")
    private final String mac;

    /**
     * Simple XML pairs each constructor parameter with the field of the same element name, so the
     * names here must stay in step with the field annotations above.
     */
    public NvrDiscoveredDeviceResponse(@Element(name = "Name") String name,
                                       @Element(name = "Type") String type,
                                       @Element(name = "Ip") String ip,
                                       @Element(name = "Interface") String interfaceType,
                                       @Element(name = "Mac") String mac) {
        this.name = name;
        this.type = type;
        this.ip = ip;
        this.interfaceType = interfaceType;
        // mac must not be null, because trimMacAddress calls replaceAll on it directly; a missing
        // Mac element would make construction throw.
        this.mac = trimMacAddress(mac);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIp() {
        return ip;
    }

    public String getInterface() {
        return interfaceType;
    }

    /**
     * Returns the normalized form, for example "00:40:8c:ab:cd:ef" comes back as "00408CABCDEF".
     */
    public String getMacAddress() {
        return mac;
    }

    /**
     * Compares all five fields with null-safe checks; mac is already normalized, so
     * "00:40:8c:ab:cd:ef" and "00408CABCDEF" are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NvrDiscoveredDeviceResponse)) return false;

        NvrDiscoveredDeviceResponse that = (NvrDiscoveredDeviceResponse) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (ip != null ? !ip.equals(that.ip) : that.ip != null) return false;
        if (interfaceType != null ? !interfaceType.equals(that.interfaceType) : that.interfaceType != null)
            return false;
        return mac != null ? mac.equals(that.mac) : that.mac == null;
    }

    /**
     * Hashes the same five fields that equals compares, keeping equal objects on equal hashes.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        result = 31 * result + (interfaceType != null ? interfaceType.hashCode() : 0);
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrDiscoveredDeviceResponse{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", ip='" + ip + '\'' +
                ", interfaceType='" + interfaceType + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }

    /**
     * Locale.US keeps upper-casing the same whatever the device's default locale is, for example
     * under Turkish rules for the letter i.
     */
    private String trimMacAddress(String mac) {
        return mac.replaceAll(":", "").toUpperCase(Locale.US);
    }
}
