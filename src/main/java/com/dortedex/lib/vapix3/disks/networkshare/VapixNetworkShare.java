/*
 * Holds one network share description read from XML attributes by the Simple XML framework. The
 * constructor parameters carry the same attribute annotations as the fields, so the framework can
 * build the object through the private constructor and every field can stay final. Port and DiskId
 * are optional and stay null when they are absent. The other five attributes are required.
 * Equality and hashing both cover all seven fields and handle null on each one.
 */
package com.dortedex.lib.vapix3.disks.networkshare;

import org.simpleframework.xml.Attribute;

public class VapixNetworkShare {

    @Attribute(name = "NiceName") private final String niceName;
    @Attribute(name = "ShareId") private final String shareId;
    @Attribute(name = "Address") private final String address;
    @Attribute(name = "Port", required = false) private final String port;
    @Attribute(name = "Share") private final String share;
    @Attribute(name = "User") private final String user;
    @Attribute(name = "DiskId", required = false) private final String diskId;

    /**
     * Simple matches each parameter to its field by the annotation name, so a name here must match
     * the field annotation exactly, or the framework cannot use this constructor to build the
     * object.
     */
    private VapixNetworkShare(@Attribute(name = "NiceName") String niceName,
                              @Attribute(name = "ShareId") String shareId,
                              @Attribute(name = "Address") String address,
                              @Attribute(name = "Port", required = false) String port,
                              @Attribute(name = "Share") String share,
                              @Attribute(name = "User") String user,
                              @Attribute(name = "DiskId", required = false) String diskId) {
        this.niceName = niceName;
        this.shareId = shareId;
        this.address = address;
        this.port = port;
        this.share = share;
        this.user = user;
        this.diskId = diskId;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getShareId() {
        return shareId;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public String getShare() {
        return share;
    }

    public String getUser() {
        return user;
    }

    public String getDiskId() {
        return diskId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check uses instanceof, so an instance of a subclass can compare equal to an instance
        // of this class.
        if (!(o instanceof VapixNetworkShare)) return false;

        VapixNetworkShare that = (VapixNetworkShare) o;

        // Each field comparison treats two nulls as equal and null against non-null as different,
        // so a share with no Port only equals another share that also has no Port.
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        if (shareId != null ? !shareId.equals(that.shareId) : that.shareId != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (port != null ? !port.equals(that.port) : that.port != null) return false;
        if (share != null ? !share.equals(that.share) : that.share != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        return diskId != null ? diskId.equals(that.diskId) : that.diskId == null;

    }

    @Override
    public int hashCode() {
        // Each null field adds 0, and each step multiplies the running value by 31 before adding,
        // so the field order affects the result; equal objects always give equal hashes because
        // the same seven fields are used.
        int result = niceName != null ? niceName.hashCode() : 0;
        result = 31 * result + (shareId != null ? shareId.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (port != null ? port.hashCode() : 0);
        result = 31 * result + (share != null ? share.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (diskId != null ? diskId.hashCode() : 0);
        return result;
    }

}
