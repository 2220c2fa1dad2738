/*
 * Describes one file system that a device reports it can handle, read from XML attributes by
 * Simple XML through the private annotated constructor. That constructor defaults the optional
 * requiredfssupported attribute, maps the name to a VapixDiskFileSystem and parses the flag. The
 * public constructor turns a Boolean into text and delegates, so both paths share that logic.
 */
package com.dortedex.lib.vapix3.disks;

import org.simpleframework.xml.Attribute;

public class VapixFileSystemCapabilities {
    @Attribute(name = "name")
    private final String name;
    @Attribute(name = "nicename")
    private final String niceName;
    @Attribute(name = "requiredfssupported", required = false)
    private final String requiredFsSupportedString;
    private final VapixDiskFileSystem fileSystem;
    private final boolean requiredFsSupported;

    /**
     * Boolean.TRUE and FALSE become true and false, and null falls through to the default 0. All
     * three parse correctly, but null and FALSE store different raw strings, so objects built from
     * them are not equal.
     */
    public VapixFileSystemCapabilities(String name, String niceName, Boolean requiredFsSupported) {
        this(name, niceName, booleanToString(requiredFsSupported));
    }

    private VapixFileSystemCapabilities(@Attribute(name = "name") String name, @Attribute(name = "nicename") String niceName, @Attribute(name = "requiredfssupported", required = false) String requiredFsSupported) {
        if (requiredFsSupported == null) {
            // A missing optional attribute is treated as not supported.
            requiredFsSupported = "0";
        }
        this.name = name;
        this.niceName = niceName;
        this.requiredFsSupportedString = requiredFsSupported;
        // name must be ext4, vfat, illegal or cifs; any other value throws
        // IllegalArgumentException, and a null name throws NullPointerException from the string
        // switch.
        this.fileSystem = nameToFileSystem(name);
        this.requiredFsSupported = parseBoolean(requiredFsSupported);
    }

    private static VapixDiskFileSystem nameToFileSystem(String name) {
        switch (name) {
            case "ext4":
                return VapixDiskFileSystem.EXT4;
            case "vfat":
                return VapixDiskFileSystem.VFAT;
            case "illegal":
                return VapixDiskFileSystem.NONE;
            case "cifs":
                return VapixDiskFileSystem.CIFS;
            default:
                throw new IllegalArgumentException("Illegal file system: " + name);
        }
    }

    public String getName() {
        return name;
    }

    public String getNiceName() {
        return niceName;
    }

    public boolean isRequiredFsSupported() {
        return requiredFsSupported;
    }

    public VapixDiskFileSystem getFileSystem() {
        return fileSystem;
    }

    /**
     * Unlike the disk flags, yes is not accepted here: only 1 and true give true, so a missing
     * attribute, 0 or false all give false.
     */
    private static boolean parseBoolean(String value) {
        return "1".equals(value) || "true".equals(value);
    }

    private static String booleanToString(Boolean value) {
        return value == null ? null : value.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixFileSystemCapabilities that = (VapixFileSystemCapabilities) o;

        // Each field is compared null-safely, and niceName in particular may be null because
        // nothing checks it.
        if (requiredFsSupported != that.requiredFsSupported) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        if (requiredFsSupportedString != null ? !requiredFsSupportedString.equals(that.requiredFsSupportedString) : that.requiredFsSupportedString != null)
            return false;
        return fileSystem == that.fileSystem;
    }

    @Override
    public int hashCode() {
        // Chains the same five fields that equals compares, multiplying by 31 at each step, so
        // equal objects hash alike.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
        result = 31 * result + (requiredFsSupportedString != null ? requiredFsSupportedString.hashCode() : 0);
        result = 31 * result + (requiredFsSupported ? 1 : 0);
        result = 31 * result + (fileSystem != null ? fileSystem.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixFileSystemCapabilities{" +
                "name='" + name + '\'' +
                ", niceName='" + niceName + '\'' +
                ", requiredFsSupportedString='" + requiredFsSupportedString + '\'' +
                ", requiredFsSupported=" + requiredFsSupported +
                ", fileSystem=" + fileSystem +
                '}';
    }
}
