/*
 * Simple XML mapping of one disk entry: its required diskid attribute and an optional filesystems
 * list whose filesystem entries become VapixFileSystemCapabilities.
 */
package com.dortedex.lib.vapix3.disks;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The file systems one disk supports.
 */
@Root(name = "disk", strict = false)
public class VapixDiskCapabilities {

    @Attribute(name = "diskid")
    private String diskId;
    /**
     * Optional, so a disk with no such list leaves this field null rather than an empty list.
     */
    @ElementList(name = "filesystems", entry = "filesystem", required = false)
    private List<VapixFileSystemCapabilities> fileSystems;

    public String getDiskId() {
        return diskId;
    }

    public List<VapixFileSystemCapabilities> getFileSystems() {
        return fileSystems;
    }

    @Override
    public String toString() {
        return "VapixDiskCapabilities{diskId='" + diskId + "', fileSystems=" + fileSystems + '}';
    }
}
