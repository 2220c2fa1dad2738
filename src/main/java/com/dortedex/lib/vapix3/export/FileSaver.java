/*
 * Copies an input stream into a file at the given path in 1024-byte chunks and returns that path,
 * while cancel(), which can run on another thread, sets a flag the copy loop checks after each
 * read. A cancelled copy deletes the partial file and returns null. An IOException deletes the
 * file and is rethrown.
 */
package com.dortedex.lib.vapix3.export;

import com.dortedex.lib.log.AxisLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class FileSaver {
    private boolean stopDownload;

    void cancel() {
        stopDownload = true;
    }

    String saveToFile(InputStream inputStream, String exportedFileNamePath) throws IOException {
        AxisLog.d("Save file started, saving to: " + exportedFileNamePath);

        // Each save resets the flag, so a cancel() made before this call has no effect.
        stopDownload = false;

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(exportedFileNamePath);
            byte[] buffer = new byte[1024];
            // The read runs before the flag test, so a chunk read after cancellation is dropped
            // rather than written.
            for (int read; (read = inputStream.read(buffer)) != -1 && !stopDownload; ) {
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

            if (stopDownload) {
                AxisLog.d("Save file failed, stopped by aborting operation: " + exportedFileNamePath);
                deleteIfExists(exportedFileNamePath);
                return null;
            } else {
                AxisLog.d("Save file complete, saved to: " + exportedFileNamePath);
                return exportedFileNamePath;
            }
        } catch (IOException e) {
            AxisLog.d("Save file failed with exception", e);
            deleteIfExists(exportedFileNamePath);
            throw e;
        }

    }

    private static void deleteIfExists(String filePath) {
        if (filePath == null) {
            return;
        }
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (SecurityException e) {
            AxisLog.d("Failed to delete file on path: " + filePath, e);
        }
    }
}
