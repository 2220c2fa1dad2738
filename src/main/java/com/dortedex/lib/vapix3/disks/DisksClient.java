package com.dortedex.lib.vapix3.disks;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.NotFoundVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Collection;
import java.util.Collections;

/**
 * Class to perform operations on local storage disks.
 */
public class DisksClient {
  /**
   * Shared by every request this client makes; all endpoint paths are relative to the device.
   */
  private final CgiClient cgiClient;

  /**
   * Create a disks client that uses default settings for the
   * {@link CgiClient} used internally to perform requests.
   */
  public DisksClient() {
    // Delegates so both constructors set cgiClient the same way.
    this(new CgiClient());
  }

  /**
   * Create a disks client that uses the provided {@link CgiClient}.
   * @param cgiClient
   */
  public DisksClient(CgiClient cgiClient) {
    this.cgiClient = cgiClient;
  }

  /**
   * Get a collection of all disks reported by the Disk VAPIX API.
   * This includes all storage types.
   *
   * If there is no disks at all an empty collection is returned.
   *
   * @param device
   * @param cancellationToken
   * @return a collection of disks
   */
  public Task<Collection<VapixDisk>> listDisksAsync(VapixDevice device, CancellationToken cancellationToken) {
    // The continuation uses continueWith rather than onSuccess so a faulted request can be
    // inspected; only NotFoundVapixException is turned into an empty list, every other error is
    // rethrown unchanged.
    return cgiClient.postAsync(device, "axis-cgi/disks/list.cgi", RequestBuilder.makeListDisksRequest(), cancellationToken) //$NON-NLS-1$
        .continueWith(new Continuation<String, Collection<VapixDisk>>() {
          @Override
          public Collection<VapixDisk> then(Task<String> task) throws Exception {
            if (task.isFaulted()) {
              Exception exception = task.getError();
              if (exception instanceof NotFoundVapixException) {
                // A 404 Not Found is reported as having no disks.
                return Collections.emptyList();
              } else {
                throw exception;
              }
            } else {
              // The parser returns the disks list from the XML as-is, so a response without usable
              // disk content fails parsing and surfaces as InvalidServerResponseVapixException.
              return LocalStorageDiskResponseParser.parseListResponse(task.getResult());
            }
          }
        });
  }

  /**
   * Format a disk.
   *
   * This is a potentially long running operation, use the job Id
   * to periodically call {@link #getDiskJobAsync(VapixDevice, String, int, CancellationToken)}
   * to get the current status. The job will have format as action.
   *
   * @param diskId
   * @param diskFileSystem
   * @param device
   * @param cancellationToken
   * @return an object containing the result
   */
  public Task<VapixJob> formatDiskAsync(final String diskId, VapixDiskFileSystem diskFileSystem, VapixDevice device,
      CancellationToken cancellationToken) {
    // onSuccess skips the parser when the request faults, so request errors reach the caller
    // untouched; the parser then checks that the returned job names this diskId and the format
    // action.
    return cgiClient.postAsync(device, "axis-cgi/disks/format.cgi",
        RequestBuilder.makeFormatDiskRequest(diskId, diskFileSystem), cancellationToken)
        .onSuccess(new Continuation<String, VapixJob>() {
          @Override
          public VapixJob then(Task<String> task) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
            return LocalStorageDiskResponseParser.parseFormatResponse(task.getResult(), diskId);
          }
        });
  }

  /**
   * Mount a disk.
   *
   * This is a potentially long running operation, use the job Id
   * to periodically call {@link #getDiskJobAsync(VapixDevice, String, int, CancellationToken)}
   * to get the current status. The job will have mount as action.
   *
   * @param diskId
   * @param device
   * @param cancellationToken
   * @return an object containing the result
   */
  public Task<VapixJob> mountDiskAsync(final String diskId, VapixDevice device, CancellationToken cancellationToken) {
    return cgiClient.postAsync(device, "axis-cgi/disks/mount.cgi", RequestBuilder.makeMountDiskRequest(diskId), //$NON-NLS-1$
        cancellationToken).onSuccess(new Continuation<String, VapixJob>() {
          @Override
          public VapixJob then(Task<String> task) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
            return LocalStorageDiskResponseParser.parseMountResponse(task.getResult(), diskId);
          }
        });
  }

  /**
   * Unmount a disk.
   *
   * This is a potentially long running operation, use the job Id
   * to periodically call {@link #getDiskJobAsync(VapixDevice, String, int, CancellationToken)}
   * to get the current status. The job will have unmount as action.
   *
   * @param diskId
   * @param device
   * @param cancellationToken
   * @return an object containing the result
   */
  public Task<VapixJob> unmountDiskAsync(final String diskId, VapixDevice device, CancellationToken cancellationToken) {
    // Unmount posts to the same mount.cgi endpoint as mount; only the action parameter built by
    // RequestBuilder and the expected action in the parser differ.
    return cgiClient.postAsync(device, "axis-cgi/disks/mount.cgi", RequestBuilder.makeUnmountDiskRequest(diskId), //$NON-NLS-1$
        cancellationToken).onSuccess(new Continuation<String, VapixJob>() {
          @Override
          public VapixJob then(Task<String> task) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
            return LocalStorageDiskResponseParser.parseUnmountResponse(task.getResult(), diskId);
          }
        });
  }

  /**
   * Get the capabilities of a disk.
   *
   * @param diskId
   * @param device
   * @param cancellationToken
   * @return an object containing the current system capabilities
   */
  public Task<VapixDiskCapabilities> getDiskCapabilitiesAsync(final String diskId, VapixDevice device, CancellationToken cancellationToken) {
    return cgiClient.postAsync(device, "axis-cgi/disks/getcapabilities.cgi", RequestBuilder.makeGetDiskCapabilitiesRequest(diskId), //$NON-NLS-1$
        cancellationToken).onSuccess(new Continuation<String, VapixDiskCapabilities>() {
          @Override
          public VapixDiskCapabilities then(Task<String> task) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
            return LocalStorageDiskResponseParser.parseGetCapabilitiesResponse(task.getResult());
          }
        });
  }

  /**
   * Set the required file system of a disk.
   *
   * @param diskId
   * @param requiredFileSystem
   * @param device
   * @param cancellationToken
   * @return an object containing no result
   */
  public Task<Void> setDiskRequiredFileSystemAsync(final String diskId, VapixDiskFileSystem requiredFileSystem, VapixDevice device, CancellationToken cancellationToken) {
    return cgiClient.postAsync(device, "axis-cgi/disks/properties/setrequiredfs.cgi", //$NON-NLS-1$
        RequestBuilder.makeSetRequiredFileSystemRequest(diskId, requiredFileSystem), cancellationToken)
        .onSuccess(new Continuation<String, Void>() {
          @Override
          public Void then(Task<String> task) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
            // A successful HTTP call can still carry an Error element, so the body is validated
            // before completing with null.
            String response = task.getResult();
            LocalStorageDiskResponseParser.validateGenericDiskPropertiesResponse(response);
            return null;
          }
        });
  }

  /**
   * Enable disk encryption on the specified disk using the
   * provided passphrase.
   *
   * @param device
   * @param diskId
   * @param passphrase
   * @param cancellationToken
   * @return an object containing no result
   */
  public Task<Void> enableDiskEncryption(VapixDevice device, String diskId, String passphrase, CancellationToken cancellationToken) {
    // The encryption calls use getDataAsync and decode the raw bytes, unlike the other property
    // calls that post and receive a String.
    return cgiClient.getDataAsync(device, "axis-cgi/disks/properties/enablediskencryption.cgi", //$NON-NLS-1$
        RequestBuilder.makeEnableDiskEncryptionRequest(diskId, passphrase), cancellationToken).onSuccess(new Continuation<byte[], Void>() {
      @Override
      public Void then(Task<byte[]> task) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        // Decoding uses the platform default charset because none is given.
        String response = new String(task.getResult());
        LocalStorageDiskResponseParser.validateGenericDiskPropertiesResponse(response);
        return null;
      }
    });
  }

  /**
   * Disable disk encryption on the specified disk.
   *
   * @param device
   * @param diskId
   * @param cancellationToken
   * @return an object containing no result
   */
  public Task<Void> disableDiskEncryptionAsync(VapixDevice device, String diskId, CancellationToken cancellationToken) {
    return cgiClient.getDataAsync(device, "axis-cgi/disks/properties/disablediskencryption.cgi", //$NON-NLS-1$
        RequestBuilder.makeDisableDiskEncryptionRequest(diskId), cancellationToken).onSuccess(new Continuation<byte[], Void>() {
      @Override
      public Void then(Task<byte[]> task) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
        String response = new String(task.getResult());
        LocalStorageDiskResponseParser.validateGenericDiskPropertiesResponse(response);
        return null;
      }
    });
  }

  /**
   * Get the current status of a pending operation.
   *
   * @param device
   * @param diskId
   * @param jobId
   * @param cancellationToken
   * @return an object with the current job status
   */
  public Task<VapixJob> getDiskJobAsync(VapixDevice device, String diskId, final int jobId, CancellationToken cancellationToken) {
    // jobId is final so the continuation can check that the response reports the same job; a
    // different id fails as InvalidServerResponseVapixException.
    return cgiClient.postAsync(device, "axis-cgi/disks/job.cgi", RequestBuilder.makeJobRequest(diskId, jobId), //$NON-NLS-1$
        cancellationToken).onSuccess(new Continuation<String, VapixJob>() {
          @Override
          public VapixJob then(Task<String> task) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
            return LocalStorageDiskResponseParser.parseGetJobResponse(task.getResult(), jobId);
          }
        });
  }
}
