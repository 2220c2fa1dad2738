package com.dortedex.mobileapps.rtspclient.lib;

import com.dortedex.lib.log.AxisLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

/**
 * Wraps one native RTSP client instance addressed by native_ptr; every native call is guarded by
 * isInitialized so a closed or never-opened client returns a neutral value instead of passing the
 * sentinel pointer.
 */
public class NativeRtspClient {
    /**
     * Sentinel for no native instance; Long.MIN_VALUE is used as a value the native side is not
     * expected to hand back.
     */
    private static long UNINITIALIZED = Long.MIN_VALUE;
    private static final int SUCCESS = 0;

    static {
        try {
            // An UnsatisfiedLinkError is an Error, not an Exception, so it is not caught here;
            // only other exceptions are logged.
            System.loadLibrary("ffmpeg-wrapper");
        } catch (Exception e) {
            AxisLog.e(NativeRtspClient.class.getName(), "Unable to load native ffmpeg-wrapper.");
        }
    }

    private final Collection<ProgressChangedListener> progressListeners = new HashSet<>();
    private long native_ptr;
    /**
     * Only closeStream and cancel take this lock, so cancel cannot hit an instance that
     * closeStream is destroying at the same time.
     */
    private final Object nativePtrLock = new Object();

    public NativeRtspClient() {
        native_ptr = UNINITIALIZED;
    }

    public static native void nativeEnableDebug();
    public static native void nativeDisableDebug();

    public boolean openStream(String rtspUrl, String options, long seekTimeInSeconds, boolean onlyUseRtspAuthentication) {
        return openStream(rtspUrl, options, null, seekTimeInSeconds, onlyUseRtspAuthentication);
    }

    public boolean openStream(String rtspUrl, String options, Map<String, String> headers, long seekTimeInSeconds, boolean onlyUseRtspAuthentication) {
        return openStream(rtspUrl, options, headers, seekTimeInSeconds, onlyUseRtspAuthentication, null, null, null, false);
    }

    public boolean openStream(String rtspUrl, String options, Map<String, String> headers, long seekTimeInSeconds, boolean onlyUseRtspAuthentication, String certFilepath, String keyFilepath, String caFilepath, boolean verifyTLS) {
        // A new native instance is created on every open; any previous one is closed and
        // destroyed first.
        closeStream();
        native_ptr = nativeNewRtspClientInstance();

        if (!isInitialized()) {
            return false;
        }

        String headerString = generateHeaderString(headers);

        // On failure the native instance stays allocated and native_ptr stays set, so closeStream
        // is still needed to release it.
        int result = nativeOpenStream(rtspUrl, options, seekTimeInSeconds, onlyUseRtspAuthentication, headerString, certFilepath, keyFilepath, caFilepath, verifyTLS, native_ptr);
        if (result != SUCCESS) {
            AxisLog.d("ContentValues", "Failed to open stream:" + getErrorMessageForCode(result));
            return false;
        }
        return true;
    }

    private String generateHeaderString(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Each header becomes "Key: Value\r\n"; e.g. {A=1, B=2} gives "A: 1\r\nB: 2" once the
            // final CRLF is trimmed.
            builder.append(String.format("%s: %s\r\n", entry.getKey(), entry.getValue()));
        }
        // Cuts at the last CRLF so the string has no trailing line break; a header value
        // containing CRLF would also be cut there.
        return builder.substring(0, builder.lastIndexOf("\r\n"));
    }

    /**
     * Returns the video resolution information from the native client, or null if the client
     * is not initialized.
     */
    public int[] getVideoResolution() {
        if (!isInitialized()) {
            return null;
        }
        return nativeGetVideoResolution(native_ptr);
    }

    /**
     * Reads one frame from the stream, or returns null if the client is not initialized.
     */
    public MediaFrame readFrame() {
        if (!isInitialized()) {
            return null;
        }
        return nativeReadFrame(native_ptr);
    }

    /**
     * Returns the codec specific data for video, or null if the client is not initialized.
     */
    public byte[] getVideoConfigurationData() {
        if (!isInitialized()) {
            return null;
        }
        return nativeGetVideoConfigurationData(native_ptr);
    }

    /**
     * Returns the codec specific data for audio, or null if the client is not initialized.
     */
    public byte[] getAudioConfigurationData() {
        if (!isInitialized()) {
            return null;
        }
        return nativeGetAudioConfigurationData(native_ptr);
    }

    public void closeStream() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return;
            }
            // Close before destroy; resetting to the sentinel afterwards makes repeated
            // closeStream calls no-ops.
            nativeCloseStream(native_ptr);
            nativeDestroyRtspClient(native_ptr);
            native_ptr = UNINITIALIZED;
        }
    }

    public int pauseStream() {
        if (!isInitialized()) {
            // -1 signals no native instance, distinct from whatever the native pause returns.
            return -1;
        }
        return nativePauseStream(native_ptr);
    }

    public void resumeStream() {
        if (!isInitialized()) {
            return;
        }
        nativeResumeStream(native_ptr);
    }

    /**
     * Returns the video time base information, or null if the client is not initialized.
     */
    public RtspStreamTimeInfo getVideoTimeBaseInfo() {
        if (!isInitialized()) {
            return null;
        }
        return nativeGetVideoTimeBaseInfo(native_ptr);
    }

    /**
     * Returns the audio time base information, or null if the client is not initialized.
     */
    public RtspStreamTimeInfo getAudioTimeBaseInfo() {
        if (!isInitialized()) {
            return null;
        }
        return nativeGetAudioTimeBaseInfo(native_ptr);
    }

    public int exportClip(String rtspUrl, String streamingMethod, Map<String, String> headers, String outputPath, long offsetInSeconds, long lengthInSeconds, boolean onlyUseRtspAuthentication) {
        // Each export runs on a freshly created native instance.
        closeStream();
        native_ptr = nativeNewRtspClientInstance();
        if (!isInitialized()) {
            // -1 when no instance could be created; otherwise the native export result code is
            // returned.
            return -1;
        }
        return nativeExportClip(rtspUrl, streamingMethod, outputPath, offsetInSeconds, lengthInSeconds, onlyUseRtspAuthentication, generateHeaderString(headers), native_ptr);
    }

    public void cancel() {
        synchronized (nativePtrLock) {
            if (!isInitialized()) {
                return;
            }
            nativeCancel(native_ptr);
        }
    }

    /**
     * Returns the current video codec name string, or null if the client is not initialized.
     */
    public String getVideoCodecName() {
        if (!isInitialized()) {
            return null;
        }

        return nativeGetVideoCodecName(native_ptr);
    }

    /**
     * Answers true if the current stream has audio, answers false if no audio is present or
     * the client is not initialized.
     * @return boolean
     */
    public boolean streamHasAudio() {
        if (!isInitialized()) {
            return false;
        }
        // Native side returns 1 for audio present; any other value counts as no audio.
        return nativeStreamHasAudio(native_ptr) == 1;
    }

    /**
     * Returns an object with the current audio parameters,
     * or null if none are available or the client is not initialized.
     * @return AudioParameters
     */
    public AudioParameters getAudioParameters() {
        if (!isInitialized()) {
            return null;
        }

        int[] params = nativeGetAudioParameters(native_ptr);
        if (params == null) {
            return null;
        }

        return new AudioParameters(params);
    }

    /**
     * Add a progress listener which will receive indications about the output progress
     */
    public void registerProgressListener(ProgressChangedListener listener) {
        // HashSet, so registering the same listener twice delivers progress only once; the set is
        // not synchronized.
        progressListeners.add(listener);
    }

    /**
     * Stop progress indications
     */
    public void unregisterProgressListener(ProgressChangedListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Notify all registered progress listeners about the upcoming progress
     */
    public void notifyProgress(double progress) {
        // Listeners run on the calling thread; registering or unregistering from inside a callback
        // would break iteration with a ConcurrentModificationException.
        for (ProgressChangedListener listener : progressListeners) {
            listener.onProgressChanged(progress);
        }
    }

    /**
     * Maps ffmpeg error codes to error messages.
     *
     * @param code The result that was returned from the native code.
     * @return A readable error message.
     */
    public String getErrorMessageForCode(int code) {
        String errorMessage;
        switch (code) {

            // -9 to -7 are this library's own codes; every other value is passed to native code
            // for an ffmpeg message.
            case -9:
                errorMessage = "A stream is already opened.";
                break;

            case -8:
                errorMessage = "Could not find index for video stream.";
                break;

            case -7:
                errorMessage = "Could not read stream information. Resolution will be 0x0.";
                break;

            default:
                errorMessage = "FFMPEG result :" + nativeGetAvResultCodeMessage(code);
                break;
        }

        return errorMessage;
    }

    private boolean isInitialized() {
        if (native_ptr == UNINITIALIZED) {
            AxisLog.v("Native RTSP Client is not initialized. The stream is already closed or open stream was not successfully called?");
            return false;
        } else {
            return true;
        }
    }

    private static native long nativeNewRtspClientInstance();

    private native String nativeGetAvResultCodeMessage(int code);

    private native int nativeOpenStream(String rtspUrl, String options, long seekTimeInSeconds, boolean onlyUseRtspAuthentication, String headers, String certFilepath, String keyFilepath, String caFilepath, boolean verifyTLS, long ptr);

    private native int[] nativeGetVideoResolution(long ptr);

    private native int[] nativeGetAudioParameters(long ptr);

    private native int nativeStreamHasAudio(long ptr);

    private native String nativeGetVideoCodecName(long ptr);

    private native MediaFrame nativeReadFrame(long ptr);

    private native byte[] nativeGetVideoConfigurationData(long ptr);

    private native byte[] nativeGetAudioConfigurationData(long ptr);

    private native void nativeCloseStream(long ptr);

    private native void nativeResumeStream(long ptr);

    private native int nativePauseStream(long ptr);

    private native int nativeExportClip(String rtspUrl, String streamingMethod, String outputPath, long offsetInSeconds, long lengthInSeconds, boolean onlyUseRtspAuthentication, String headers, long ptr);

    private native void nativeCancel(long ptr);

    private native RtspStreamTimeInfo nativeGetVideoTimeBaseInfo(long ptr);

    private native RtspStreamTimeInfo nativeGetAudioTimeBaseInfo(long ptr);

    private static native void nativeDestroyRtspClient(long ptr);

    private static native String nativeGetAvResultCodeMessage(int code, long ptr);
}
