package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.TextureView;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.MediaHelper;

/**
 * Gets the current bitmap of the texture view which plays the stream, and saves it to the media store.
 */
public class SaveVideoSnapshotTask extends AsyncTask<Void, Void, Void> {

  private Context context;
  private TextureView textureView;
  private MediaHelper mediaHelper;
  private SaveVideoSnapshotTaskListener listener;
  private Bitmap bitmap;
  private Uri snapshotFileUri;
  private String fileName;
  private int mediaWidth;
  private int mediaHeight;

  /**
   * @param context Context.
   * @param mediaHelper MediaHelper. Needed to save the bitmap to a file.
   * @param fileName Name of the saved file.
   * @param textureView Shows the stream, bitmap is acquired with Bitmap textureView.getBitmap().
   * @param scaleHandler Used to get the current media height and width. To scale the bitmap so it
   *                     does not differ from the actual media.
   * @param listener Listener for when the task finishes.
   */
  public SaveVideoSnapshotTask(Context context, MediaHelper mediaHelper, String fileName,
                               TextureView textureView, ScaleAndTranslationHandler scaleHandler,
                               SaveVideoSnapshotTaskListener listener) {
    this.context = context;
    this.mediaHelper = mediaHelper;
    this.fileName = fileName;
    this.textureView = textureView;
    this.listener = listener;

    // getBitmap() allocates a full copy of the view each call, here twice, only to read its size.
    int currentBitmapWidth = textureView.getBitmap().getWidth();
    int currentBitmapHeight = textureView.getBitmap().getHeight();

    int scaleHandlerMediaWidth = scaleHandler.getMediaWidth();
    int scaleHandlerMediaHeight = scaleHandler.getMediaHeight();

    // The media size is used only when its aspect ratio matches the view within 0.01 and it has
    // more pixels, giving a sharper snapshot without distortion; e.g. a 960x540 view with
    // 1920x1080 media captures 1920x1080.
    boolean shouldUseScaleHandlerDimensions =
        Math.abs((double)currentBitmapWidth/currentBitmapHeight - (double)scaleHandlerMediaWidth/scaleHandlerMediaHeight) < 0.01f
            && scaleHandlerMediaWidth * scaleHandlerMediaHeight > currentBitmapWidth * currentBitmapHeight;

    if (shouldUseScaleHandlerDimensions) {
      mediaWidth = scaleHandlerMediaWidth;
      mediaHeight = scaleHandlerMediaHeight;
    } else {
      mediaWidth = currentBitmapWidth;
      mediaHeight = currentBitmapHeight;
    }
  }

  /**
   * @param context Context.
   * @param mediaHelper MediaHelper. Needed to save the bitmap to a file.
   * @param bitmap Bitmap that will be saved to a file.
   * @param fileName Name of the saved file.
   * @param listener Listener for when the task finishes.
   */
  public SaveVideoSnapshotTask(Context context, MediaHelper mediaHelper, String fileName,
                               Bitmap bitmap, SaveVideoSnapshotTaskListener listener) {
    this.context = context;
    this.mediaHelper = mediaHelper;
    this.fileName = fileName;
    this.bitmap = bitmap;
    this.mediaWidth = bitmap.getWidth();
    this.mediaHeight = bitmap.getHeight();
    this.listener = listener;
  }

  @Override protected void onPreExecute() {
    // No bitmap set, take a snapshot of the video.
    if (bitmap == null) {
      try {
        // Runs on the UI thread because TextureView.getBitmap must be called there; a larger
        // capture size may run out of memory.
        bitmap = textureView.getBitmap(mediaWidth, mediaHeight);
      } catch (OutOfMemoryError ee) {
        AxisLog.e("OutOfMemoryError");
        // cancel(false) makes doInBackground return early and onCancelled runs instead of
        // onPostExecute, so the listener is not notified.
        cancel(false);
      }
    }
  }

  @Override protected Void doInBackground(Void... params) {
    if (isCancelled()) {
      return null;
    }

    snapshotFileUri = mediaHelper.saveImageToMediaStore(bitmap, context, fileName);

    if (snapshotFileUri != null) {
      AxisLog.d("Successfully saved snapshot to file");
    } else {
      AxisLog.e("Failed to save snapshot to file");
    }

    if (bitmap != null) {
      // The bitmap is recycled after saving, including one passed in by the caller, so callers
      // must not use it afterwards.
      bitmap.recycle();
    }
    bitmap = null;

    System.gc();

    return null;
  }

  @Override protected void onPostExecute(Void aVoid) {
    if (listener != null) {
      if (snapshotFileUri != null) {
        listener.onSaveSnapshotSuccess(snapshotFileUri);
      } else {
        listener.onSaveSnapshotError();
      }
    }
  }

  public interface SaveVideoSnapshotTaskListener {
    void onSaveSnapshotSuccess(Uri snapshotFileUri);
    void onSaveSnapshotError();
  }
}
