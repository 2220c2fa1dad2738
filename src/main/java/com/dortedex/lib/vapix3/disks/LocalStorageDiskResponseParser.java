/*
 * Turns the XML bodies returned by the disk CGI endpoints into library objects or exceptions,
 * using Simple XML's Persister with non-strict roots so unknown elements are ignored. Callers pass
 * the raw response text from inside a task continuation. Errors are split two ways:
 * InvalidRequestVapixException when the device refused the request, and
 * InvalidServerResponseVapixException when the body cannot be read or does not match what was
 * asked for.
 */
package com.dortedex.lib.vapix3.disks;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class LocalStorageDiskResponseParser {

  /**
   * Device error codes that count as faults of the request rather than of the server;
   * isInvalidRequestErrorCode matches them as exact strings.
   */
  private static final String INVALID_REQUEST_ERROR_CODE = "20";
  private static final String NOT_SUPPORTED_FILE_SYSTEM_ERROR_CODE = "30";
  private static final String SPECIFIED_VERSION_NOT_SUPPORTED = "40";

  @Root(strict = false)
  private static final class ListDisksResponseXmlRoot {
    /**
     * This list is neither inline nor optional, so the body must hold a wrapping disks element;
     * without it, read throws and the caller gets InvalidServerResponseVapixException.
     */
    @ElementList
    public List<VapixDisk> disks;
  }

  static List<VapixDisk> parseListResponse(String response) throws InvalidServerResponseVapixException {
    Serializer serializer = new Persister();
    try {
      return serializer.read(ListDisksResponseXmlRoot.class, response).disks;
    } catch (Exception e) {
      throw new InvalidServerResponseVapixException(e);
    }
  }

  static VapixJob parseFormatResponse(String response, String diskId) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
    return parseStartJobResponse(response, diskId, "format"); //$NON-NLS-1$
  }

  static VapixJob parseMountResponse(String response, String diskId) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
    return parseStartJobResponse(response, diskId, "mount"); //$NON-NLS-1$
  }

  static VapixJob parseUnmountResponse(String response, String diskId) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
    return parseStartJobResponse(response, diskId, "unmount"); //$NON-NLS-1$
  }

  /**
   * On top of the checks in parseJobResponse, the returned job must carry the polled ID: asking
   * for job 7 and receiving job 8 is treated as a server fault.
   */
  static VapixJob parseGetJobResponse(String response, int jobId) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
    VapixJob job = parseJobResponse(response);
    if (jobId != job.getJobId()) {
      throw new InvalidServerResponseVapixException("Job ID mismatch, expected " + jobId + ", got " + job.getJobId()); //$NON-NLS-1$
    }
    return job;
  }

  @Root(strict = false)
  private static final class GetDiskCapabilitiesXmlRoot {
    /**
     * Inline and optional, so disk elements sit directly under the root, and a body with none
     * leaves the list null instead of failing to parse.
     */
    @ElementList(inline = true, required = false, entry = "disk")
    public List<VapixDiskCapabilities> disks;
  }

  static VapixDiskCapabilities parseGetCapabilitiesResponse(String response) throws InvalidRequestVapixException, InvalidServerResponseVapixException {
    Serializer serializer = new Persister();
    try {
      GetDiskCapabilitiesXmlRoot root = serializer.read(GetDiskCapabilitiesXmlRoot.class, response);
      // The request names one disk, so zero entries means the device did not know that disk ID,
      // while more than one means the device answered inconsistently.
      if (root.disks == null || root.disks.size() == 0) {
        throw new InvalidRequestVapixException("No such disk"); //$NON-NLS-1$
      } else if (root.disks.size() > 1) {
        throw new InvalidServerResponseVapixException("Multiple disks returned with the same disk ID: " + root.disks); //$NON-NLS-1$
      } else {
        return root.disks.get(0);
      }
    } catch (InvalidRequestVapixException|InvalidServerResponseVapixException e) {
      // Rethrown as-is so that the generic catch below does not wrap the deliberate request error
      // into a server error.
      throw e;
    } catch (Exception e) {
      throw new InvalidServerResponseVapixException(e);
    }
  }

  @Root(strict = false)
  private static final class VapixDiskPropertiesResponse {
    @Element(name = "Success", required = false)
    public String success;

    @Element(name = "Error", required = false)
    public String error;

    @Element(name = "ErrorCode", required = false)
    public String errorCode;

    @Element(name = "GeneralError", required = false)
    public String generalError;
  }

  // used as generic response for axis-cgi/disks/properties/* calls
  static void validateGenericDiskPropertiesResponse(String response) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
    Serializer serializer = new Persister();
    try {
      VapixDiskPropertiesResponse diskPropertiesResponse = serializer.read(VapixDiskPropertiesResponse.class, response);
      // A body with neither element says nothing about the outcome. When only Success is present
      // the method returns normally; when both are present, the Error branch wins.
      if (diskPropertiesResponse.error == null && diskPropertiesResponse.success == null) {
        throw new InvalidServerResponseVapixException("Both success and error missing."); //$NON-NLS-1$
      }
      if(diskPropertiesResponse.error != null) {
        if (diskPropertiesResponse.generalError == null) {
          throw new InvalidServerResponseVapixException("Got an error but general error is missing."); //$NON-NLS-1$
        }
        String errorCode = diskPropertiesResponse.errorCode;
        // A null or unlisted code is not an invalid-request code. For example, code 20 becomes
        // InvalidRequestVapixException, while code 99 or a missing ErrorCode becomes
        // InvalidServerResponseVapixException.
        if (isInvalidRequestErrorCode(errorCode)) {
          throw new InvalidRequestVapixException("Invalid request error code: " + errorCode); //$NON-NLS-1$
        } else {
          throw new InvalidServerResponseVapixException("Invalid server response with error code: " + errorCode); //$NON-NLS-1$
        }
      }
    } catch (InvalidRequestVapixException|InvalidServerResponseVapixException e) {
      throw e;
    } catch (Exception e) {
      throw new InvalidServerResponseVapixException(e);
    }
  }

  private static VapixJob parseStartJobResponse(String response, String expectedDiskId, String expectedAction) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
    VapixJob job = parseJobResponse(response);
    // Guards against a job that belongs to another disk or operation, such as a mount call
    // answered with an unmount job for the same disk.
    if (!expectedDiskId.equals(job.getDiskId()) || !expectedAction.equals(job.getAction())) {
      throw new InvalidServerResponseVapixException("Disk ID or action mismatch, expected " + expectedDiskId + " and " + expectedAction + ", got " + job.getDiskId() + " and " + job.getAction()); //$NON-NLS-1$
    }
    return job;
  }

  @Root(strict = false)
  private static final class StartOrGetJobXmlRoot {
    /**
     * Required by default, so a body without a job element fails to parse and is reported as a
     * server fault.
     */
    @Element
    public VapixJob job;
  }

  private static VapixJob parseJobResponse(String response) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
    Serializer serializer = new Persister();
    try {
      VapixJob job = serializer.read(StartOrGetJobXmlRoot.class, response).job;
      // A job the device did not accept is the request's fault. The message is the result name,
      // followed by ": " and the description when one is given.
      if (job.getResult() != VapixJob.Result.OK) {
        StringBuilder b = new StringBuilder();
        b.append(job.getResult().toString());
        if (job.getDescription() != null) {
          b.append(": "); //$NON-NLS-1$
          b.append(job.getDescription());
        }
        throw new InvalidRequestVapixException(b.toString());
      }
      return job;
    } catch (InvalidRequestVapixException e) {
      // Only the request error passes through unchanged; every other failure inside the try,
      // including parse errors, becomes InvalidServerResponseVapixException.
      throw e;
    } catch (Exception e) {
      throw new InvalidServerResponseVapixException(e);
    }
  }

  private static boolean isInvalidRequestErrorCode(String errorCode) {
    return INVALID_REQUEST_ERROR_CODE.equals(errorCode) ||
      NOT_SUPPORTED_FILE_SYSTEM_ERROR_CODE.equals(errorCode) ||
      SPECIFIED_VERSION_NOT_SUPPORTED.equals(errorCode);
  }
}
