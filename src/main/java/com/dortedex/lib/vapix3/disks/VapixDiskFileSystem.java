/*
 * Plain constants with no parsing code here, with NONE listed last after the three real kinds.
 */
package com.dortedex.lib.vapix3.disks;

/**
 * Disk file systems; NONE is the device's "illegal" (no usable file system).
 */
public enum VapixDiskFileSystem {
    EXT4,
    VFAT,
    CIFS,
    NONE
}
