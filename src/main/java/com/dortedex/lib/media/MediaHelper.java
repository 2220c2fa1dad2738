package com.dortedex.lib.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dortedex.lib.log.AxisLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Provides methods for saving video and image files to MediaStore with a provided folder name.
 * Conveniently handles differences in storage access and files on Android versions >= 10.
 */
public class MediaHelper {
    private static final String FOLDER_SEPARATOR = "/";
    private static final String VIDEOS_DIRECTORY_SUFFIX = "Videos";
    private static final String IMAGES_DIRECTORY_SUFFIX = "Images";
    private static final String MIME_TYPE_PNG = "image/png";
    private static final String MIME_TYPE_MP4 = "video/mp4";

    public static final String VIDEO_EXTENSION_MP4 = ".mp4";
    public static final String VIDEO_EXTENSION_MKV = ".mkv";

    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every caller of
     * getFilenameForRecording. Concurrent calls can produce corrupted names.
     */
    private static SimpleDateFormat filenameDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    private final String appName;
    private final String fileProviderAuthority;

    /**
     * Creates a helper for the given FileProvider authority and application name.
     * @param fileProviderAuthority name of FileProvider authority that provides access to files.
     * @param appName name of the application which will be used as base name for the directories
     *                where all of the media files will be stored.
     */
    public MediaHelper(final String fileProviderAuthority, final String appName) {
        this.fileProviderAuthority = fileProviderAuthority;
        this.appName = appName;
    }

    /**
     * @param bitmap {@link Bitmap} to be compressed as PNG and saved to external storage.
     * @param context application {@link Context}.
     * @param fileName name of the file under which the file will be saved.
     * @return {@link Uri} of successfully saved file, null in other case.
     */
    public Uri saveImageToMediaStore(final Bitmap bitmap, final Context context, final String fileName) {
        Uri fileUri = createUriForNewFile(context, fileProviderAuthority, appName, fileName, false);
        if (fileUri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (OutputStream outputStream = resolver.openOutputStream(fileUri)) {
            // Quality 100 has no effect for PNG, which is lossless. The boolean result of compress
            // is ignored, so a failed encode still goes on to finish the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            AxisLog.e("Failed to save image to file with exception: ", e);
            return null;
        }
        return finishCreatedFile(resolver, fileUri, appName, fileName);
    }

    /**
     * @param inputStream {@link InputStream} with video file data.
     * @param context application {@link Context}.
     * @param fileName name of the file under which the file will be saved.
     * @return {@link Uri} of successfully saved file, null in other case.
     */
    public Uri saveVideoToMediaStore(final InputStream inputStream, final Context context, final String fileName) {
        Uri fileUri = createUriForNewFile(context, fileProviderAuthority, appName, fileName, true);
        if (fileUri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (OutputStream outputStream = resolver.openOutputStream(fileUri)) {
            // openOutputStream can return null. Without this check the copy would fail with a
            // NullPointerException instead of returning null.
            if (outputStream == null) {
                AxisLog.e("Failed to save video to file");
                return null;
            }
            writeToOutputStream(inputStream, outputStream);
        } catch (IOException e) {
            AxisLog.e("Failed to save video to file with exception: ", e);
            return null;
        }
        return finishCreatedFile(resolver, fileUri, appName, fileName);
    }

    /**
     * @param context application {@link Context}.
     * @param inputFile {@link File} with video data.
     * @param fileName name of the file under which the file will be saved.
     * @return {@link Uri} of successfully saved file, null in other case.
     */
    public Uri copyVideoFileToMediaStore(final Context context, final File inputFile, final String fileName) {
        try (FileInputStream inputStream = new FileInputStream(inputFile)) {
            return saveVideoToMediaStore(inputStream, context, fileName);
        } catch (IOException e) {
            AxisLog.e("Failed to copy video to file with exception: ", e);
            return null;
        }
    }

    /**
     * @param context application {@link Context}.
     * @param fileName name of the file for which Uri will be created.
     * @return {@link Uri} of a file if it was successfully fetched, null in other case.
     */
    public Uri getExternalImageUri(final Context context, final String fileName) {
        return getExternalFileUri(context, appName, fileName, fileProviderAuthority, false);
    }

    /**
     * @param context application {@link Context}.
     * @param fileName name of the file for which Uri will be created.
     * @return {@link Uri} of a file if it was successfully fetched, null in other case.
     */
    public Uri getExternalVideoUri(final Context context, final String fileName) {
        return getExternalFileUri(context, appName, fileName, fileProviderAuthority, true);
    }

    /**
     * Returns filename for a recording based on current time and provided filename base.
     *
     * @param fileNameBase base name for the recording.
     * @return filename for a recording based on current time and provided filename base.
     */
    public static String getFilenameForRecording(final String fileNameBase, final long recordingStartTime) {
        // Example: base "Cam", a start time of 2024-01-02 03:04:05 in the default time zone, gives
        // Cam_2024-01-02_03-04-05.
        String fileName = fileNameBase + "_" + filenameDateFormat.format(recordingStartTime);
        return removeDisallowedCharacters(fileName);
    }

    /**
     * @param basePath path to directory.
     * @param extension video extension.
     * @return absolute path of a file that does not exist yet, numbered if needed.
     */
    public static String checkIfUniqueFilename(final String basePath, final String extension) {
        // Tries the base name first, then (1), (2) and so on. Example: with clip.mp4 and
        // clip(1).mp4 present, the result is clip(2).mp4. Another writer can still create the file
        // between this check and its use.
        int i = 0;
        File file = new File(basePath + extension);
        while (file.exists()) {
            i++;
            file = new File(basePath + "(" + i + ")" + extension);
        }
        return file.getAbsolutePath();
    }

    /**
     * @param path path to file.
     * @return {@code false} if path doesn't exist, true if path existed and was successfully deleted.
     */
    public static boolean deleteIfExists(String path) {
        File file = new File(path);
        try {
            if(file.exists()){
                return file.delete();
            }
        } catch (SecurityException e) {
            AxisLog.w("Failed to delete file on path: " + path);
        }
        return false;
    }

    public static String removeDisallowedCharacters(String fileName) {
        // Removes characters that Windows and FAT file systems reject, plus ';'. Removed
        // characters are dropped rather than replaced.
        String[] disallowedChars = { "|", "\\", "?", "*", "<", "\"", ":", ">", "/", ";"};

        for (int i = 0; i < disallowedChars.length; ++i) {
            fileName = fileName.replace(disallowedChars[i], "");
        }

        return fileName;
    }

    public static String getFileNameFromPath(final String path) {
        // If path ends with the separator, the result is an empty string.
        return path.contains(FOLDER_SEPARATOR) ? path.substring(path.lastIndexOf(FOLDER_SEPARATOR) + 1) : path;
    }

    public static boolean copyFile(final File source, final File destination) {
        try {
            // The result of createNewFile is ignored. An existing destination is overwritten from
            // position 0 and is not truncated if it was longer.
            destination.createNewFile();
        } catch (IOException e) {
            return false;
        }
        try (FileChannel src = new FileInputStream(source).getChannel();
             FileChannel dest = new FileOutputStream(destination).getChannel()) {
            // A single transferFrom call may copy fewer than size() bytes, and the count it
            // returns is not checked.
            dest.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            AxisLog.e("Unable to copy file from " + source.getAbsolutePath() + " to " + destination.getAbsolutePath(), e);
            return false;
        }
        return true;
    }

//////////// private ////////////

    private static void writeToOutputStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        byte[] b = new byte[1024];
        int readByte;
        // A read of 0 also ends the loop. The stream is read until the end-of-stream result of -1
        // or a zero-length read.
        while((readByte = inputStream.read(b)) > 0) {
            outputStream.write(b, 0, readByte);
        }
    }

    private static boolean useLegacyStorage() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Provides new file {@link Uri} for the file with provided name. The file still needs to be written
     * and then finished with {@link #finishCreatedFile(ContentResolver, Uri, String, String)}.
     * @param context application {@link Context}.
     * @param fileProviderAuthority name of FileProvider authority used on legacy storage.
     * @param folderName name of the folder in the public storage where the file will be saved.
     * @param fileName name of the file.
     * @param isVideo whether the file is a video.
     * @return {@link Uri} if file Uri was successfully created, null in other case.
     */
    private static Uri createUriForNewFile(final Context context, final String fileProviderAuthority, final String folderName, final String fileName, final boolean isVideo) {
        if (useLegacyStorage()) {
            File file = getLegacyExternalFile(folderName, fileName);
            if (file != null) {
              return FileProvider.getUriForFile(context, fileProviderAuthority, file);
            }
            AxisLog.e("Failed to create Uri for file: " + fileName);
            return null;
        }

        // Video always gets the mp4 MIME type whatever the extension of fileName, so a .mkv name
        // is still registered as video/mp4.
        Uri mediaContentUri = isVideo ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) : MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        String externalStorageFolder = isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        String directoryPostfix = isVideo ? VIDEOS_DIRECTORY_SUFFIX : IMAGES_DIRECTORY_SUFFIX;
        String mimeType = isVideo ? MIME_TYPE_MP4 : MIME_TYPE_PNG;

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        // Example: with folderName "App" and a video, the path is Movies/App Videos.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, externalStorageFolder + FOLDER_SEPARATOR + folderName + " " + directoryPostfix);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // The file stays pending until finishCreatedFile clears the flag
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

        return context.getContentResolver().insert(mediaContentUri, contentValues);
    }

    /**
     * Removes the pending state and lets other apps see the file.
     * Scans the file into Android MediaStore if running on Android < 10.
     * Should be called when the other apps should be able to use the file.
     *
     * @param contentResolver application {@link ContentResolver}.
     * @param fileUri {@link Uri} of the saved file.
     * @param folderName name of the folder where the file will be saved.
     * @param fileName name of the file.
     * @return {@code fileUri} if successful, null in other case.
     */
    private static Uri finishCreatedFile(final ContentResolver contentResolver, final Uri fileUri, final String folderName, final String fileName) {
        if (fileUri == null) {
            return null;
        }
        if (useLegacyStorage()) {
            // Legacy files are written straight to disk, so the media scanner has to index them.
            // Scanning runs asynchronously and the Uri is returned before it finishes.
            scanMediaFile(ContextProvider.context, folderName, fileName);
            return fileUri;
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
        int modifyingRows = contentResolver.update(fileUri, contentValues, null, null);

        // Exactly one row must change for the file to count as published. Any other count returns
        // null, although the bytes are already written.
        if (modifyingRows != 1) {
            return null;
        }
        return fileUri;
    }

    /**
     * Gets {@link File} under specified directory with specified name. From {@link Build.VERSION_CODES#Q} on
     * {@code null} is returned and the file should be fetched by {@link #getExternalImageUri(Context, String)} or {@link #getExternalVideoUri(Context, String)}
     * @param folderName name of the folder with the file.
     * @param fileName name of the file.
     * @return {@link File} on legacy storage, {@code null} in other case.
     */
    private static File getLegacyExternalFile(final String folderName, final String fileName) {
        if (!useLegacyStorage()) {
            return null;
        }
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File rootDirectory = new File(externalStorageDirectory, folderName);
        // The result of mkdirs is ignored. If creation fails, the returned File points into a
        // directory that does not exist, and the write fails later.
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        return new File(rootDirectory, fileName);
    }

    /**
     * Scans the file with provided name into Android MediaStore. Required for pre-Android 10 devices
     * @param context application {@link Context}.
     * @param folderName name of the folder with the specified file.
     * @param fileName name of the file.
     */
    private static void scanMediaFile(final Context context, final String folderName, final String fileName) {
        File file = getLegacyExternalFile(folderName, fileName);
        if (file == null) {
            AxisLog.e("Failed to scan file: " + fileName);
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Tries to get {@link Uri} of a media file for given media type and given filename
     *
     * @param context application {@link Context}.
     * @param folderName the name of desired associated folder where the file should exist.
     * @param fileName the name of the file.
     * @param fileProviderAuthority name of FileProvider authority used on legacy storage.
     * @param isVideo whether the file is a video or an image.
     * @return {@link Uri} if the specified file exists, null in other case.
     */
    private static Uri getExternalFileUri(final Context context, final String folderName, final String fileName, final String fileProviderAuthority, final boolean isVideo) {
        if (useLegacyStorage()) {
            File file = getLegacyExternalFile(folderName, fileName);
            if (file == null) {
                AxisLog.e("Failed to get Uri for file name: " + fileName);
                return null;
            }
            return FileProvider.getUriForFile(context, fileProviderAuthority, file);
        }
        final String[] projection = { MediaStore.MediaColumns._ID };
        // Matches on display name only. If several files share the name, the first row the query
        // returns is used.
        final String selection = MediaStore.MediaColumns.DISPLAY_NAME + " == ?";
        final String[] selectionArgs = new String[]{ fileName };

        Uri collectionUri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(collectionUri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                final long mediaId = cursor.getLong(idColumn);
                return ContentUris.withAppendedId(collectionUri, mediaId);
            }
        }
        AxisLog.e("Failed to get Uri for file name: " + fileName);
        return null;
    }
}
