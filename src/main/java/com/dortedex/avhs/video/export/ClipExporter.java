/*
 * Unpacks a zip stream of exported clips and saves each entry whose name ends in "mp4" to the
 * device's media store. Each entry is written to a temporary file in the app cache, copied through
 * MediaHelper and then deleted. An optional listener gets progress as total bytes read divided by
 * the expected size. saveExportClips returns the number of files saved, or -1 on failure.
 */
package com.dortedex.avhs.video.export;

import android.content.Context;
import android.net.Uri;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.video.VideoActivity;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.MediaHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.Pair;

class ClipExporter {
    private ProgressListener mListener;
    private MediaHelper mediaHelper;

    /**
     * Compared with endsWith and without a dot, so the match is case-sensitive and any name ending
     * in these three letters passes.
     */
    private static final String APPROVED_FILE_TYPE = "mp4";

    ClipExporter() {
        mediaHelper = new MediaHelper(GuardianApplication.getContext().getPackageName() + ".fileprovider",
                VideoActivity.GUARDIAN_MEDIA_DIRECTORY_NAME);
    }

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    /**
     * A null stream, a failed directory step or any IOException returns -1. A file that fails to
     * reach the media store is only logged, so the loop moves on and the count can be lower than
     * the number of video entries.
     */
    int saveExportClips(Pair<InputStream, Long> inputStreamPair) {
        InputStream inputStream = inputStreamPair.getFirst();
        if (inputStream == null) {
            return -1;
        }
        // A missing size becomes 0, which keeps the reported progress at 0.0 instead of dividing
        // by zero.
        double exportSize = (inputStreamPair.getSecond() != null) ? (double) inputStreamPair.getSecond() : 0;
        long progressCounter = 0;
        Context context = GuardianApplication.getContext();
        File cacheDir = context.getCacheDir();
        ZipEntry entry;
        int addedFileCount = 0;

        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(inputStream))) {
            byte[] buffer = new byte[1024];
            File file = null;

            Random random = new Random();
            // One random name is reused for every entry. This works because each temporary file is
            // deleted before the next entry is written.
            String tempFilename = String.valueOf(random.nextInt());

            while ((entry = in.getNextEntry()) != null) {
                file = new File(cacheDir, tempFilename);
                if (entry.isDirectory()) {
                    // For a directory entry, the temporary path is created as a directory and
                    // removed again; if either step fails, the whole export returns -1.
                    if (!file.mkdirs() || !file.delete()) {
                        return -1;
                    }
                } else {
                    if (!entry.getName().endsWith(APPROVED_FILE_TYPE)) {
                        AxisLog.d("Skipped " + entry.getName());
                        // This is not a .mp4 file, we don't need it.
                        continue;
                    }

                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                        int len;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // whole zip.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            progressCounter += len;
                            if (mListener != null) {
                                double progress = 0.0;

                                if (exportSize > 0.0) {
                                    // progressCounter runs across all entries, so progress grows
                                    // over the whole export. For example, 512 KiB read of a 2 MiB
                                    // export gives 0.25.
                                    progress = (double)progressCounter / exportSize;
                                }

                                mListener.onProgress(progress);
                            }
                        }

                        in.closeEntry();
                        // The file must be fully written and closed before this copy.
                        out.close();
                        // The zip entry name is passed as the file name for the media store copy.
                        Uri mediaStoreUri = mediaHelper.copyVideoFileToMediaStore(context, file, entry.getName());

                        if (mediaStoreUri != null) {
                            addedFileCount++;
                            AxisLog.d("Successfully saved " + entry.getName());
                        } else {
                            AxisLog.e("Exported video file failed to be copied to MediaStore");
                        }

                        // The temporary file is removed whether or not the copy succeeded.
                        MediaHelper.deleteIfExists(file.getAbsolutePath());
                    } catch (IOException e) {
                        AxisLog.exception(e);
                        return -1;
                    }
                }
            }
        } catch (IOException e) {
            AxisLog.exception(e);
            return -1;
        }

        return addedFileCount;
    }

    interface ProgressListener {
        void onProgress(double progress);
    }
}
