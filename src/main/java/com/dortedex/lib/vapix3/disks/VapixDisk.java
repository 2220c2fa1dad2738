/*
 * Holds one disk entry from the device's disk-list XML, which the Simple XML framework maps
 * through the private annotated constructor, passing each attribute as raw text. That constructor
 * fills in defaults for the four optional attributes, keeps every raw string, and derives typed
 * copies: a CleanupPolicy, five booleans and a VapixDiskFileSystem. The public constructor works
 * the other way: it turns typed values into the same text forms and delegates, so both paths end
 * with the same state. Instances cannot change after construction, and equals and hashCode combine
 * the raw strings with the derived values.
 */
package com.dortedex.lib.vapix3.disks;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Because strict is false, XML attributes and elements with no matching annotation are ignored
 * instead of failing the parse.
 */
@Root(strict = false)
public class VapixDisk {
    /**
     * Each annotated field mirrors a constructor parameter with the same attribute name, and
     * Simple XML pairs them by that name, so the two must be kept in step.
     */
    @Attribute(name = "diskid")
    private final String id;
    @Attribute(name = "name")
    private final String name;
    @Attribute(name = "totalsize")
    private final long totalSize;
    @Attribute(name = "freesize")
    private final long freeSize;
    @Attribute(name = "cleanuplevel")
    private final int cleanupLevel;
    @Attribute(name = "cleanupmaxage")
    private final int cleanupMaxAge;
    @Attribute(name = "cleanuppolicy")
    private final String cleanupPolicyString;
    /**
     * The raw string forms stay annotated so that serializing writes the text values such as yes
     * or no, while the unannotated fields below carry the parsed forms.
     */
    @Attribute(name = "locked")
    private final String lockedString;
    @Attribute(name = "full")
    private final String fullString;
    @Attribute(name = "readonly")
    private final String readOnlyString;
    @Attribute(name = "status")
    private final String status;
    @Attribute(name = "group")
    private final String group;
    @Attribute(name = "requiredfilesystem", required = false)
    private final String requiredFileSystem;
    @Attribute(name = "encryptionenabled", required = false)
    private final String encryptionEnabledString;
    @Attribute(name = "diskencrypted", required = false)
    private final String diskEncryptedString;
    @Attribute(name = "filesystem", required = false)
    private final String fileSystemString;
    /**
     * Derived fields have no annotation, so Simple XML neither reads nor writes them; the private
     * constructor computes each one once.
     */
    private final CleanupPolicy cleanupPolicy;
    private final boolean locked;
    private final boolean full;
    private final boolean readOnly;
    private final boolean encryptionEnabled;
    private final boolean diskEncrypted;
    private final VapixDiskFileSystem fileSystem;

    /**
     * Builds a disk from typed values by encoding them as text: locked, full and readOnly become
     * yes or no, the two encryption flags become 1 or 0, and the file system becomes its attribute
     * text. cleanupPolicy and fileSystem must be non-null, because both are dereferenced before
     * delegation. For example, locked true and fileSystem NONE are stored as yes and illegal, then
     * parsed back to true and NONE.
     */
    public VapixDisk(String id, String name, long totalSize, long freeSize, int cleanupLevel, int cleanupMaxAge, CleanupPolicy cleanupPolicy, boolean locked, boolean full, boolean readOnly, String status, String group, String requiredFileSystem, boolean encryptionEnabled, boolean diskEncrypted, VapixDiskFileSystem fileSystem) {
        this(id, name, totalSize, freeSize, cleanupLevel, cleanupMaxAge, cleanupPolicy.xmlRepresentation,
                locked ? "yes" : "no", full ? "yes" : "no", readOnly ? "yes" : "no", status, group, requiredFileSystem,
                encryptionEnabled ? "1" : "0", diskEncrypted ? "1" : "0", fileSystemToString(fileSystem));
    }

    /**
     * Simple XML uses this constructor when parsing, and the public constructor delegates to it. A
     * cleanuppolicy or filesystem value it cannot parse propagates as IllegalArgumentException, so
     * a disk entry with an unrecognized value cannot be built.
     */
    private VapixDisk(@Attribute(name = "diskid") String id, @Attribute(name = "name") String name, @Attribute(name = "totalsize") long totalSize, @Attribute(name = "freesize") long freeSize, @Attribute(name = "cleanuplevel") int cleanupLevel, @Attribute(name = "cleanupmaxage") int cleanupMaxAge, @Attribute(name = "cleanuppolicy") String cleanupPolicyString, @Attribute(name = "locked") String lockedString, @Attribute(name = "full") String fullString, @Attribute(name = "readonly") String readOnlyString, @Attribute(name = "status") String status, @Attribute(name = "group") String group, @Attribute(name = "requiredfilesystem", required = false) String requiredFileSystemString, @Attribute(name = "encryptionenabled", required = false) String encryptionEnabledString, @Attribute(name = "diskencrypted", required = false) String diskEncryptedString, @Attribute(name = "filesystem", required = false) String fileSystemString) {
        // Optional attributes that are missing fall back to default values.
        if (requiredFileSystemString == null) {
            requiredFileSystemString = "none";
        }
        if (encryptionEnabledString == null) {
            encryptionEnabledString = "0";
        }
        if (diskEncryptedString == null) {
            diskEncryptedString = "0";
        }
        // A missing filesystem attribute is stored as illegal, which stringToFileSystem maps to
        // NONE instead of rejecting it.
        if (fileSystemString == null) {
            fileSystemString = "illegal";
        }
        this.id = id;
        this.name = name;
        this.totalSize = totalSize;
        this.freeSize = freeSize;
        this.cleanupLevel = cleanupLevel;
        this.cleanupMaxAge = cleanupMaxAge;
        this.cleanupPolicyString = cleanupPolicyString;
        this.lockedString = lockedString;
        this.fullString = fullString;
        this.readOnlyString = readOnlyString;
        this.status = status;
        this.group = group;
        this.requiredFileSystem = requiredFileSystemString;
        this.encryptionEnabledString = encryptionEnabledString;
        this.diskEncryptedString = diskEncryptedString;
        this.fileSystemString = fileSystemString;
        // Derivation runs after the defaults are applied, so every parse below sees a non-null
        // string for the optional attributes; cleanuppolicy has no default, and a null or unknown
        // value throws here.
        this.cleanupPolicy = CleanupPolicy.fromXmlString(cleanupPolicyString);
        // parseBoolean is lenient: a missing encryptionenabled becomes 0 and so false, and any
        // text other than yes, 1 or true, including no, also gives false.
        this.locked = parseBoolean(lockedString);
        this.full = parseBoolean(fullString);
        this.readOnly = parseBoolean(readOnlyString);
        this.encryptionEnabled = parseBoolean(encryptionEnabledString);
        this.diskEncrypted = parseBoolean(diskEncryptedString);
        this.fileSystem = stringToFileSystem(fileSystemString);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getFreeSize() {
        return freeSize;
    }

    public int getCleanupLevel() {
        return cleanupLevel;
    }

    public int getCleanupMaxAge() {
        return cleanupMaxAge;
    }

    public CleanupPolicy getCleanupPolicy() {
        return cleanupPolicy;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isFull() {
        return full;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getStatus() {
        return status;
    }

    public String getGroup() {
        return group;
    }

    public String getRequiredFileSystem() {
        return requiredFileSystem;
    }

    /**
     * Reported as {@code false} when the device does not report the attribute.
     *
     * @return False if disk encryption is not enabled, true otherwise.
     * @see #isDiskEncrypted()
     */
    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    /**
     * Reported as {@code false} when the device does not report the attribute.
     *
     * @return True if the disk is encrypted, false otherwise.
     * @see #isEncryptionEnabled()
     */
    public boolean isDiskEncrypted() {
        return diskEncrypted;
    }

    public VapixDiskFileSystem getFileSystem() {
        return fileSystem;
    }

    /**
     * Accepts the spellings the public constructor writes, yes for locked, full and readonly and 1
     * for the encryption flags, plus true; null and anything else give false.
     */
    private static boolean parseBoolean(String value) {
        return "yes".equals(value) || "1".equals(value) || "true".equals(value);
    }

    /**
     * Inverse of stringToFileSystem, with NONE encoded as illegal, the text that
     * stringToFileSystem maps back to NONE. The default branch covers any enum constant without a
     * case here, and a null argument throws NullPointerException from the switch.
     */
    private static String fileSystemToString(VapixDiskFileSystem fileSystem) {
        switch (fileSystem) {
            case EXT4:
                return "ext4";
            case NONE:
                return "illegal";
            case VFAT:
                return "vfat";
            case CIFS:
                return "cifs";
            default:
                throw new IllegalArgumentException("Illegal file system: " + fileSystem);
        }
    }

    /**
     * Uses an exact, case-sensitive match on the four known names; anything else, such as EXT4 in
     * upper case, throws IllegalArgumentException and aborts construction.
     */
    private static VapixDiskFileSystem stringToFileSystem(String fileSystem) {
        if (fileSystem.equals("ext4")) {
            return VapixDiskFileSystem.EXT4;
        } else if(fileSystem.equals("illegal")) {
            return VapixDiskFileSystem.NONE;
        } else if (fileSystem.equals("vfat")) {
            return VapixDiskFileSystem.VFAT;
        } else if (fileSystem.equals("cifs")) {
            return VapixDiskFileSystem.CIFS;
        } else {
            throw new IllegalArgumentException("Illegal file system: " + fileSystem);
        }
    }

    /**
     * The cleanup policy reported for a disk, with each constant paired with its attribute text.
     */
    public enum CleanupPolicy {
        NONE("none"),
        FIFO("fifo");

        private final String xmlRepresentation;

        CleanupPolicy(String xmlRepresentation) {
            this.xmlRepresentation = xmlRepresentation;
        }

        /**
         * Scans the constants in order, comparing each one's attribute text with the value; a null
         * value matches nothing and throws, as does any text other than none or fifo.
         */
        public static CleanupPolicy fromXmlString(String value) {
            for (CleanupPolicy instance : CleanupPolicy.values()) {
                if (instance.xmlRepresentation.equals(value)) {
                    return instance;
                }
            }
            throw new IllegalArgumentException("Invalid cleanuppolicy: " + value);
        }
    }

    /**
     * Compares primitives first, then the raw strings, then the policy; every compared string
     * field on this instance must be non-null, since equals is called on it directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixDisk disk = (VapixDisk) o;

        if (totalSize != disk.totalSize) return false;
        if (freeSize != disk.freeSize) return false;
        if (cleanupLevel != disk.cleanupLevel) return false;
        if (cleanupMaxAge != disk.cleanupMaxAge) return false;
        if (locked != disk.locked) return false;
        if (full != disk.full) return false;
        if (readOnly != disk.readOnly) return false;
        if (encryptionEnabled != disk.encryptionEnabled) return false;
        if (diskEncrypted != disk.diskEncrypted) return false;
        if (!id.equals(disk.id)) return false;
        if (!name.equals(disk.name)) return false;
        if (!cleanupPolicyString.equals(disk.cleanupPolicyString)) return false;
        if (!lockedString.equals(disk.lockedString)) return false;
        if (!fullString.equals(disk.fullString)) return false;
        if (!readOnlyString.equals(disk.readOnlyString)) return false;
        if (!status.equals(disk.status)) return false;
        if (!group.equals(disk.group)) return false;
        if (!requiredFileSystem.equals(disk.requiredFileSystem)) return false;
        if (!encryptionEnabledString.equals(disk.encryptionEnabledString)) return false;
        if (!diskEncryptedString.equals(disk.diskEncryptedString)) return false;
        return cleanupPolicy == disk.cleanupPolicy;
    }

    @Override
    public int hashCode() {
        // Chains the same fields that equals compares, multiplying by 31 at each step, so equal
        // disks share a hash; id and the other string fields must be non-null here as well.
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        // Folds the 64-bit size into an int by XORing its high and low halves: totalSize
        // 4294967301 has high half 1 and low half 5, which gives 4.
        result = 31 * result + (int) (totalSize ^ (totalSize >>> 32));
        result = 31 * result + (int) (freeSize ^ (freeSize >>> 32));
        result = 31 * result + cleanupLevel;
        result = 31 * result + cleanupMaxAge;
        result = 31 * result + cleanupPolicyString.hashCode();
        result = 31 * result + lockedString.hashCode();
        result = 31 * result + fullString.hashCode();
        result = 31 * result + readOnlyString.hashCode();
        result = 31 * result + status.hashCode();
        result = 31 * result + group.hashCode();
        result = 31 * result + requiredFileSystem.hashCode();
        result = 31 * result + encryptionEnabledString.hashCode();
        result = 31 * result + diskEncryptedString.hashCode();
        result = 31 * result + cleanupPolicy.hashCode();
        result = 31 * result + (locked ? 1 : 0);
        result = 31 * result + (full ? 1 : 0);
        result = 31 * result + (readOnly ? 1 : 0);
        result = 31 * result + (encryptionEnabled ? 1 : 0);
        result = 31 * result + (diskEncrypted ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixDisk{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", totalSize=" + totalSize +
                ", freeSize=" + freeSize +
                ", cleanupLevel=" + cleanupLevel +
                ", cleanupMaxAge=" + cleanupMaxAge +
                ", fullString='" + fullString + '\'' +
                ", status='" + status + '\'' +
                ", group='" + group + '\'' +
                ", requiredFileSystem='" + requiredFileSystem + '\'' +
                ", cleanupPolicy=" + cleanupPolicy +
                ", locked=" + locked +
                ", full=" + full +
                ", readOnly=" + readOnly +
                ", encryptionEnabled=" + encryptionEnabled +
                ", diskEncrypted=" + diskEncrypted +
                '}';
    }
}
