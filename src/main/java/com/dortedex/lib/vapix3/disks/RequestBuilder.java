/*
 * Builds the form parameter maps that DisksClient passes to CgiClient, with one static factory per
 * disk endpoint. Every map carries the disk ID under diskid, and the properties calls also send
 * schemaversion 1. DisksClient evaluates these builders before starting the request, so an
 * IllegalArgumentException for a disallowed file system is thrown directly by the client method
 * rather than through the returned task.
 */
package com.dortedex.lib.vapix3.disks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class RequestBuilder {
  private RequestBuilder() {}

  static Map<String, String> makeListDisksRequest() {
    return Collections.singletonMap("diskid", "all"); //$NON-NLS-1$
  }

  static Map<String, String> makeFormatDiskRequest(String diskId, VapixDiskFileSystem fileSystem) {
    Map<String, String> request = new HashMap<>(2);
    request.put("diskid", diskId); //$NON-NLS-1$
    // Only CIFS, VFAT and EXT4 may be formatted; any other enum value is rejected. A null file
    // system makes the switch throw NullPointerException.
    switch (fileSystem) {
      case CIFS: request.put("filesystem", "cifs"); break; //$NON-NLS-1$
      case VFAT: request.put("filesystem", "vfat"); break; //$NON-NLS-1$
      case EXT4: request.put("filesystem", "ext4"); break; //$NON-NLS-1$
      default: throw new IllegalArgumentException("File system not allowed: " + fileSystem); //$NON-NLS-1$
    }
    return request;
  }

  static Map<String, String> makeMountDiskRequest(String diskId) {
    Map<String, String> request = new HashMap<>(2);
    // Mount and unmount are both posted to mount.cgi, so this action value is what tells them
    // apart.
    request.put("action", "mount"); //$NON-NLS-1$
    request.put("diskid", diskId); //$NON-NLS-1$
    return request;
  }

  static Map<String, String> makeUnmountDiskRequest(String diskId) {
    Map<String, String> request = new HashMap<>(2);
    request.put("action", "unmount"); //$NON-NLS-1$
    request.put("diskid", diskId); //$NON-NLS-1$
    return request;
  }

  static Map<String, String> makeGetDiskCapabilitiesRequest(String diskId) {
    return Collections.singletonMap("diskid", diskId); //$NON-NLS-1$
  }

  static Map<String, String> makeSetRequiredFileSystemRequest(String diskId, VapixDiskFileSystem requiredFileSystem) {
    Map<String, String> request = new HashMap<>(3);
    request.put("schemaversion", "1"); //$NON-NLS-1$
    request.put("diskid", diskId); //$NON-NLS-1$
    // The accepted values differ from formatting: NONE is allowed here, while CIFS is not.
    switch (requiredFileSystem) {
      case EXT4: request.put("filesystem", "ext4"); break; //$NON-NLS-1$
      case VFAT: request.put("filesystem", "vfat"); break; //$NON-NLS-1$
      case NONE: request.put("filesystem", "none"); break; //$NON-NLS-1$
      default: throw new IllegalArgumentException("Unsupported file system: " + requiredFileSystem); //$NON-NLS-1$
    }
    return request;
  }

  static Map<String, String> makeEnableDiskEncryptionRequest(String diskId, String passphrase) {
    Map<String, String> request = new HashMap<>(3);
    request.put("schemaversion", "1"); //$NON-NLS-1$
    request.put("diskid", diskId); //$NON-NLS-1$
    request.put("passphrase", passphrase); //$NON-NLS-1$
    return request;
  }

  static Map<String, String> makeDisableDiskEncryptionRequest(String diskId) {
    Map<String, String> request = new HashMap<>(2);
    request.put("schemaversion", "1"); //$NON-NLS-1$
    request.put("diskid", diskId); //$NON-NLS-1$
    return request;
  }

  static Map<String, String> makeJobRequest(String diskId, int jobId) {
    Map<String, String> request = new HashMap<>(2);
    request.put("diskid", diskId); //$NON-NLS-1$
    // Sent as decimal text, so job 42 becomes "42".
    request.put("jobid", Integer.toString(jobId)); //$NON-NLS-1$
    return request;
  }
}
