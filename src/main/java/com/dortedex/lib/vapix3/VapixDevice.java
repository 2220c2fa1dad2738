/*
 * Holds the connection details and credentials for one device as an immutable, serializable value.
 * The action client uses it as the target of each call. Credentials can be given as a username and
 * password string, or through the deprecated PasswordAuthentication constructor and getter, which
 * convert to and from that pair. Equality and hashing cover all five fields, including the
 * password, while toString leaves the password out.
 */
package com.dortedex.lib.vapix3;

import java.io.Serializable;
import java.net.PasswordAuthentication;

/**
 * Not final, so subclasses may override usesProxyUrl and the other members.
 */
public class VapixDevice implements Serializable {
    private final String address;
    private final int port;
    private final String username;
    private final String password;
    private final String serialNumber;

    public VapixDevice(String address, int port, String username, String password, String serialNumber) {
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;
        this.serialNumber = serialNumber;
    }

    /**
     * Create device with credentials given as a PasswordAuthentication.
     * @param address ipaddress of the device
     * @param port port number
     * @param authentication username/password
     * @param serialNumber device serial number
     * @deprecated credentials should now be passed as separate params.
     */
    @Deprecated
    public VapixDevice(String address, int port, PasswordAuthentication authentication, String serialNumber) {
        // The char array from the PasswordAuthentication is copied into a String, so later
        // clearing that array does not change the stored password.
        this(address, port, authentication.getUserName(), new String(authentication.getPassword()), serialNumber);
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * get credentials.
     * @return PasswordAuthentication
     * @deprecated credentials should now be passed in as individual params.
     */
    @Deprecated
    public PasswordAuthentication getCredentials() {
        // Builds a fresh PasswordAuthentication on each call from the stored strings; password
        // must be non-null or toCharArray throws NullPointerException.
        return new PasswordAuthentication(username, password.toCharArray());
    }

    public boolean usesProxyUrl() {
        // Always false for this class.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also accepts subclass instances, and a null argument fails it and
        // returns false.
        if(!(o instanceof VapixDevice)) return false;

        VapixDevice device = (VapixDevice) o;

        if (port != device.port) return false;
        // Each field is compared null-safely: two nulls count as equal, and a null never equals a
        // non-null value.
        if (address != null ? !address.equals(device.address) : device.address != null) return false;
        if (username != null ? !username.equals(device.username) : device.username != null) return false;
        if (password != null ? !password.equals(device.password) : device.password != null) return false;
        return serialNumber != null ? serialNumber.equals(device.serialNumber) : device.serialNumber == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, with multiplier 31, so equal devices
        // always hash alike; a null field contributes 0.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + port;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The password is always printed as <redacted>, so logging a device does not expose it.
        return "VapixDevice{" +
                "address='" + address + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password=<redacted>" +
                ", serialNumber='" + serialNumber + '\'' +
                '}';
    }
}
