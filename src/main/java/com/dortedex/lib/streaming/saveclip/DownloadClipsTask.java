/*
 * Downloads a list of recorded clips over RTSP, one after another, into MP4 files in a media
 * directory, and posts progress and results to a listener on the main thread. doInBackground walks
 * the events and calls the native client's exportClip for each one. It adds up the length of
 * finished clips so that the progress callback can turn progress within one clip into progress
 * over the whole list. A watchdog timer cancels the native client if no progress arrives in time,
 * and each progress callback resets it. A null event, a negative result code or a call to abort
 * ends the run with onError.
 */
package com.dortedex.lib.streaming.saveclip;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationHelper;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.util.TimeoutTask;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;
import com.dortedex.mobileapps.rtspclient.lib.ProgressChangedListener;

import java.io.File;
import java.util.List;

public class DownloadClipsTask extends AsyncTask<List<ExportEvent>, Void, Void> {

  private static final String VIDEO_EXTENSION = ".mp4";

  /**
   * Allowed idle time of 30 s between progress callbacks before the watchdog cancels the native
   * export.
   */
  private static final int DOWNLOAD_TIMEOUT_MILLIS = 30 * 1000;

  /**
   * Set by abort() from another thread and checked after exportClip returns, so an aborted clip is
   * reported as an error even if its export finished.
   */
  private boolean abort;
  private boolean fail;
  private final NativeRtspClient rtspClient;
  private DownloadClipsListener downloadClipsListener;

  private List<ExportEvent> events;
  private String mediaDir;
  private StreamAuthenticationMethod streamAuthenticationMethod;
  private int eventIndex;
  private int eventCount;
  private long progressTotalLengthMillis;
  private long progressCompletedLengthMillis;
  private long currentEventLengtMillis;
  /**
   * Started once before the loop and stopped after it, so the timeout spans the whole run but
   * restarts on every progress callback.
   */
  private TimeoutTask downloadTimeoutTask = new TimeoutTask("DownloadTimeoutTask", new Runnable() {
    @Override public void run() {
      rtspClient.cancel();
    }
  }, DOWNLOAD_TIMEOUT_MILLIS);
  private ProgressChangedListener progressChangeListener = new ProgressChangedListener() {
    @Override public void onProgressChanged(double progress) {
      // With a total of 10000 ms, 4000 ms already completed and a 2000 ms clip at progress 0.5,
      // this gives (4000 + 1000) / 10000 = 0.5.
      double totalProgress = (progressCompletedLengthMillis + progress * currentEventLengtMillis) / progressTotalLengthMillis;
      downloadTimeoutTask.reset();

      reportProgressUi(eventIndex, eventCount, totalProgress);
      // A cancel of the AsyncTask is checked here, so the native export stops part way through a
      // clip instead of after it.
      if  (isCancelled()) {
        rtspClient.cancel();
      }
    }
  };


  public interface DownloadClipsListener {
    void onProgress(int eventIndex, int eventCount, double totalProgress);

    void onFileDownloaded(int eventIndex, int eventCount, File file);

    void onSuccess(int eventCount);

    void onError(int eventIndex, int eventCount);
  }

  @Deprecated
  public DownloadClipsTask(Activity activity, DownloadClipsListener downloadClipsListener, String mediaDir,
                           StreamAuthenticationMethod streamAuthenticationMethod) {
    this(downloadClipsListener, mediaDir, streamAuthenticationMethod);
  }

  public DownloadClipsTask(DownloadClipsListener downloadClipsListener, String mediaDir,
      StreamAuthenticationMethod streamAuthenticationMethod) {
    this.downloadClipsListener = downloadClipsListener;
    this.mediaDir = mediaDir;
    this.streamAuthenticationMethod = streamAuthenticationMethod;
    rtspClient = new NativeRtspClient();
  }

  @Override public Void doInBackground(List<ExportEvent>... lists) {
    events = lists[0];
    eventIndex = 0;
    eventCount = events.size();

    // With an empty list, onError is called directly on the background thread rather than posted,
    // with index 0 and count 0.
    if (eventCount == 0) {
      downloadClipsListener.onError(eventIndex, eventCount);
    } else {
      progressTotalLengthMillis = getTotalLength(events);

      reportProgressUi(eventIndex, eventCount, 0);
      rtspClient.registerProgressListener(progressChangeListener);
      downloadTimeoutTask.start();

      for (ExportEvent exportEvent : events) {
        if (isCancelled()) {
          break;
        }

        // eventIndex counts the events started so far, starting at 1, so callbacks pass eventIndex
        // - 1 as the zero-based position.
        eventIndex++;
        if (exportEvent == null) {
          AxisLog.w("Failure requested for clip #" + eventIndex + ", failing now");
          fail = true;
          reportErrorUi(eventIndex - 1, eventCount);
          cancel(true);
          break;
        }
        // Offset and length are cut down to whole seconds, so a clip shorter than 1000 ms gets
        // length 0 and is skipped, with no file callback and no addition to the completed length.
        long offsetSeconds = (exportEvent.offsetMillis / 1000);
        currentEventLengtMillis = exportEvent.lengthMillis;
        long lengthSeconds = (currentEventLengtMillis / 1000);
        if (lengthSeconds == 0) {
          continue;
        }
        // The filename comes from the event name and the clip's absolute start time, start plus
        // offset.
        String recordingFilename = MediaHelper.getFilenameForRecording(exportEvent.name,
            exportEvent.startMillis + exportEvent.offsetMillis);
        File videoFile = new File(mediaDir, recordingFilename + VIDEO_EXTENSION);
        String outputPath = videoFile.getAbsolutePath();

        AxisLog.d("exportEvent=" + exportEvent);
        boolean onlyUseRtspUrlAuthentication = new StreamAuthenticationHelper(exportEvent.streamingMethod,
            streamAuthenticationMethod).shouldOnlyUseRtspAuthentication();
        int code = rtspClient.exportClip(exportEvent.rtspUrl, exportEvent.streamingMethod.toString(),
            exportEvent.additionalHeaders, outputPath, offsetSeconds, lengthSeconds,
            onlyUseRtspUrlAuthentication);

        // On a negative code or an abort, the stream is closed, the error is reported at the
        // zero-based index, and the task is cancelled so that no success follows.
        if (code >= 0 && !abort) {
          progressCompletedLengthMillis += exportEvent.lengthMillis;
          reportFileDownloaded(eventIndex - 1, eventCount, videoFile);
        } else {
          AxisLog.e("Native export clip error: " + rtspClient.getErrorMessageForCode(code));
          rtspClient.closeStream();
          fail = true;
          reportErrorUi(eventIndex - 1, eventCount);
          cancel(true);
          break;
        }
      }
      downloadTimeoutTask.stop();
      rtspClient.unregisterProgressListener(progressChangeListener);

      // After a full loop eventIndex equals eventCount, so success reports the number of events
      // that were processed.
      if (!fail && !isCancelled()) {
        reportProgressUi(eventCount, eventCount, 1.0);
        reportSuccessUi(eventIndex);
      }
    }
    return null;
  }

  /**
   * Unlike cancel(), this leaves the task running, so the current export counts as a failure and
   * onError is reported.
   */
  public void abort() {
    abort = true;
    rtspClient.cancel();
  }

  public void cancel() {
    rtspClient.cancel();
    cancel(true);
  }
  private void reportProgressUi(final int eventIndex, final int eventCount, final
  double progress) {
    postToMainLooper(new Runnable() {
      @Override public void run() {
        downloadClipsListener.onProgress(eventIndex, eventCount, progress);
      }
    });
  }

  private void reportFileDownloaded(final int eventIndex, final int eventCount, final File file) {
    postToMainLooper(new Runnable() {
      @Override public void run() {
        downloadClipsListener.onFileDownloaded(eventIndex, eventCount, file);
      }
    });
  }

  private void reportSuccessUi(final int eventCount) {
    postToMainLooper(new Runnable() {
      @Override public void run() {
        downloadClipsListener.onSuccess(eventCount);
      }
    });
  }

  private void reportErrorUi(final int eventIndex, final int eventCount) {
    postToMainLooper(new Runnable() {
      @Override public void run() {
        downloadClipsListener.onError(eventIndex, eventCount);
      }
    });
  }

  /**
   * Null entries are left out, so the total covers only real events.
   */
  private long getTotalLength(List<ExportEvent> events) {
    long total = 0;
    for (ExportEvent event : events) {
      if (event != null) {
        total += event.lengthMillis;
      }
    }
    return total;
  }

  /**
   * A handler on the main looper runs the listener callbacks on the main thread in the order they
   * were posted.
   */
  private void postToMainLooper(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
