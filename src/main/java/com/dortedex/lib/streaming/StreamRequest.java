/*
 * Holds the settings for one stream request; once built, only the video controller can change.
 * Callers fill a Builder whose setters reject null or negative values for some fields and return
 * the builder for chaining. build() checks the mandatory values and passes every builder field to
 * the private constructor. Stream code then reads the request through getters. The video
 * controller is attached afterwards through setVideoController, so getVideoController returns null
 * until that call.
 */
package com.dortedex.lib.streaming;

import com.dortedex.lib.data.Version;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.data.DewarpInfo;
import com.dortedex.lib.streaming.internal.VideoController;

import java.util.Map;

public class StreamRequest {
    /**
     * 30 seconds in milliseconds; the Builder starts renderTimeoutInMillis from it, so a request
     * built without setting a timeout carries 30 000 ms.
     */
    public static final int DEFAULT_RENDER_TIMEOUT = 30 * 1000;
    /**
     * The firmware version a request carries when the caller never sets one; the Builder setter
     * refuses null, so a request always has a version object.
     */
    private static final Version VERSION_UNKNOWN = Version.ZERO_VERSION;

    private final String url;
    /**
     * Neither the constructor nor the Builder sets this field, so it stays null until
     * setVideoController is called on the built request.
     */
    private VideoController videoController;
    private final StreamingMethod streamingMethod;
    private final Map<String, String> additionalHeaders;
    private final AudioStreamType audioStreamType;
    private final StreamAuthenticationMethod streamAuthenticationMethod;
    /**
     * The Builder defaults this to -1 and its setter rejects negatives, so -1 marks that no target
     * time was given.
     */
    private final long targetTimeInMillis;
    /**
     * The Builder field has no initializer, so an unset value arrives as 0, the same as an
     * explicit 0.
     */
    private final long eventStartTimeInMillis;
    private final Resolution resolution;
    private final int renderTimeoutInMillis;
    private final Version cameraFirmwareVersion;
    /**
     * Starts from StreamingHelper.DEFAULT_FRAME_RATE, which is 15, and may be 0, because the
     * Builder rejects only negative values.
     */
    private final int frameRate;
    private final boolean useFastForwardWhenBehind;
    /**
     * The certificate, key and CA paths are optional and unchecked; each stays null unless its
     * Builder setter was called.
     */
    private final String certFilepath;
    private final String keyFilepath;
    private final String caFilepath;
    /**
     * True unless Builder.disableTLSVerify was called.
     */
    private final boolean verifyTLS;
    private final String requestId;
    private final DewarpInfo dewarpInfo;
    private final boolean pauseAfterFirstFrameRendered;
    /**
     * Although not final, no method here changes it after construction, and only
     * Builder.enableNativeDebug sets it, always to true.
     */
    private boolean enableNativeDebug;

    /**
     * Private, so instances come only from Builder.build(), which checks the mandatory values
     * first; the constructor itself stores each argument as given, without checks.
     */
    private StreamRequest(
            final String url,
            final StreamingMethod streamingMethod,
            final Map<String, String> additionalHeaders,
            final AudioStreamType audioStreamType,
            final StreamAuthenticationMethod streamAuthenticationMethod,
            final long targetTimeInMillis,
            final long eventStartTimeInMillis,
            final Resolution resolution,
            final int renderTimeoutInMillis,
            final Version cameraFirmwareVersion,
            final int frameRate,
            final boolean useFastForwardWhenBehind,
            final String certFilepath,
            final String keyFilepath,
            final String caFilepath,
            final boolean verifyTLS,
            final String requestId,
            final DewarpInfo dewarpInfo,
            final boolean pauseAfterFirstFrameRendered,
            boolean enableNativeDebug) {
        this.url = url;
        this.streamingMethod = streamingMethod;
        this.additionalHeaders = additionalHeaders;
        this.audioStreamType = audioStreamType;
        this.streamAuthenticationMethod = streamAuthenticationMethod;
        this.targetTimeInMillis = targetTimeInMillis;
        this.eventStartTimeInMillis = eventStartTimeInMillis;
        this.resolution = resolution;
        this.renderTimeoutInMillis = renderTimeoutInMillis;
        this.cameraFirmwareVersion = cameraFirmwareVersion;
        this.frameRate = frameRate;
        this.useFastForwardWhenBehind = useFastForwardWhenBehind;
        this.certFilepath = certFilepath;
        this.keyFilepath = keyFilepath;
        this.caFilepath = caFilepath;
        this.verifyTLS = verifyTLS;
        this.requestId = requestId;
        this.dewarpInfo = dewarpInfo;
        this.pauseAfterFirstFrameRendered = pauseAfterFirstFrameRendered;
        this.enableNativeDebug = enableNativeDebug;
    }

    public String getUrl() {
        return url;
    }

    public StreamingMethod getStreamingMethod() {
        return streamingMethod;
    }

    public AudioStreamType getAudioStreamType() {
        return audioStreamType;
    }

    public long getTargetTimeInMillis() {
        return targetTimeInMillis;
    }

    public long getEventStartTimeInMillis() {
        return eventStartTimeInMillis;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public int getRenderTimeoutInMillis() {
        return renderTimeoutInMillis;
    }

    /**
     * Replaces any earlier controller, and a null argument clears it.
     */
    public void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * Defaults to true through the Builder.
     */
    public boolean useFastForwardWhenBehind() {
        return useFastForwardWhenBehind;
    }

    public Version getCameraFirmwareVersion() {
        return cameraFirmwareVersion;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public StreamAuthenticationMethod getStreamAuthenticationMethod() {
        return streamAuthenticationMethod;
    }

    public Map<String, String> getAdditionalHeaders() {
        return additionalHeaders;
    }

    public String getCertFilepath() {
        return certFilepath;
    }

    public String getKeyFilepath() {
        return keyFilepath;
    }

    public String getCaFilepath() {
        return caFilepath;
    }

    public boolean verifyTLS() {
        return verifyTLS;
    }

    public boolean nativeDebugEnabled() {
        return enableNativeDebug;
    }

    public DewarpInfo getDewarpInfo() {
        return dewarpInfo;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean pauseAfterFirstFrameRendered() {
        return pauseAfterFirstFrameRendered;
    }

    /**
     * Each setter returns this, and calling a setter twice keeps the last value. The defaults are
     * STREAM_MUSIC audio, fast forward on, TLS verification on, native debug and pause off, a 30
     * 000 ms render timeout, the default frame rate and VERSION_UNKNOWN.
     */
    public static class Builder {
        private static final int NO_VALUE_SET = -1;

        private String url;
        private StreamingMethod streamingMethod;
        private StreamAuthenticationMethod streamAuthenticationMethod;
        private AudioStreamType audioStreamType = AudioStreamType.STREAM_MUSIC;
        private long targetTimeInMillis = -1;
        private long eventStartTimeInMillis;
        private Resolution resolution;
        private boolean useFastForwardWhenBehind = true;
        private Version cameraFirmwareVersion = VERSION_UNKNOWN;
        private int renderTimeoutInMillis = DEFAULT_RENDER_TIMEOUT;
        private int frameRate = StreamingHelper.DEFAULT_FRAME_RATE;
        private Map<String, String> additionalHeaders;
        private String requestId;
        private String certFilepath;
        private String keyFilepath;
        private String caFilepath;
        private boolean enableNativeDebug = false;
        private boolean verifyTLS = true;
        private DewarpInfo dewarpInfo;
        /**
         * Boxed, but only the primitive-typed setter writes it, so it is never null when build()
         * unboxes it.
         */
        private Boolean pauseAfterFirstFrameRendered = false;

        /**
         * Rejects null at once, so the exception points at the faulty call; build() checks again
         * for a url that was never set.
         */
        public Builder url(final String url) {
            if (url == null) {
                throw new IllegalArgumentException("url must not be null");
            }
            this.url = url;
            return this;
        }

        /**
         * Same immediate null check as url, with the same second check in build().
         */
        public Builder streamingMethod(final StreamingMethod streamingMethod) {
            if (streamingMethod == null) {
                throw new IllegalArgumentException("streamingMethod must not be null");
            }
            this.streamingMethod = streamingMethod;
            return this;
        }

        /**
         * Unlike most setters, this one accepts null, which overrides the STREAM_MUSIC default.
         */
        public Builder audioStreamType(final AudioStreamType audioStreamType) {
            this.audioStreamType = audioStreamType;
            return this;
        }

        /**
         * Zero is allowed and any negative value throws, which keeps -1 free to mean that no
         * target time was set.
         */
        public Builder targetTimeInMillis(final long targetTimeInMillis) {
            if (targetTimeInMillis < 0) {
                throw new IllegalArgumentException("targetTimeInMillis must not be less than 0.");
            }
            this.targetTimeInMillis = targetTimeInMillis;
            return this;
        }

        /**
         * Rejects negatives; 0 is accepted and cannot be told apart from never calling this
         * setter.
         */
        public Builder eventStartTimeInMillis(final long eventStartTimeInMillis) {
            if (eventStartTimeInMillis < 0) {
                throw new IllegalArgumentException("eventStartTimeInMillis must not be less than 0.");
            }
            this.eventStartTimeInMillis = eventStartTimeInMillis;
            return this;
        }

        public Builder resolution(final Resolution resolution) {
            if (resolution == null) {
                throw new IllegalArgumentException("resolution must not be null");
            }
            this.resolution = resolution;
            return this;
        }

        public Builder useFastForwardWhenBehind(final boolean useFastForwardWhenBehind) {
            this.useFastForwardWhenBehind = useFastForwardWhenBehind;
            return this;
        }

        /**
         * Refusing null here keeps the field non-null, since it starts as VERSION_UNKNOWN.
         */
        public Builder cameraFirmwareVersion(final Version cameraFirmwareVersion) {
            if (cameraFirmwareVersion == null) {
                throw new IllegalArgumentException("cameraFirmwareVersion must not be null");
            }
            this.cameraFirmwareVersion = cameraFirmwareVersion;
            return this;
        }

        /**
         * Zero and above pass; a negative value throws before the field changes.
         */
        public Builder renderTimeoutInMillis(final int renderTimeoutInMillis) {
            if (renderTimeoutInMillis < 0) {
                throw new IllegalArgumentException("renderTimeoutInMillis must not be less than 0.");
            }
            this.renderTimeoutInMillis = renderTimeoutInMillis;
            return this;
        }

        /**
         * Zero passes this check, so a built request can carry a frame rate of 0.
         */
        public Builder frameRate(final int frameRate) {
            if (frameRate < 0) {
                throw new IllegalArgumentException("frameRate must not be less than 0.");
            }
            this.frameRate = frameRate;
            return this;
        }

        /**
         * Optional and unchecked; null is kept as given.
         */
        public Builder requestId(final String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder streamAuthenticationMethod(final StreamAuthenticationMethod streamAuthenticationMethod) {
            if (streamAuthenticationMethod == null) {
                throw new IllegalArgumentException("streamAuthenticationMethod must not be null");
            }
            this.streamAuthenticationMethod = streamAuthenticationMethod;
            return this;
        }

        /**
         * Optional; the map reference is stored as passed and may be null.
         */
        public Builder additionalHeaders(final Map<String, String> additionalHeaders) {
            this.additionalHeaders = additionalHeaders;
            return this;
        }

        public Builder certFilepath(final String certFilepath) {
            this.certFilepath = certFilepath;
            return this;
        }

        public Builder keyFilepath(final String keyFilepath) {
            this.keyFilepath = keyFilepath;
            return this;
        }

        public Builder caFilepath(final String caFilepath) {
            this.caFilepath = caFilepath;
            return this;
        }

        /**
         * One-way switch: the builder has no method that sets verifyTLS back to true.
         */
        public Builder disableTLSVerify() {
            this.verifyTLS = false;
            return this;
        }

        /**
         * One-way switch like disableTLSVerify; nothing on the builder turns native debug off
         * again.
         */
        public Builder enableNativeDebug() {
            this.enableNativeDebug = true;
            return this;
        }

        public Builder dewarpInfo(final DewarpInfo dewarpInfo) {
            this.dewarpInfo = dewarpInfo;
            return this;
        }

        public Builder pauseAfterFirstFrameRendered(final boolean pauseAfterFirstFrameRendered) {
            this.pauseAfterFirstFrameRendered = pauseAfterFirstFrameRendered;
            return this;
        }

        /**
         * Throws IllegalArgumentException for the first missing mandatory value, checked in the
         * order url, streamingMethod, renderTimeoutInMillis, resolution,
         * streamAuthenticationMethod. For example, a builder given only a url fails on
         * streamingMethod. Optional values such as headers, request id, TLS file paths and dewarp
         * info pass through as null when unset.
         */
        public StreamRequest build() {
            if (url == null) {
                throw new IllegalArgumentException("Mandatory parameter url missing");
            }
            if (streamingMethod == null) {
                throw new IllegalArgumentException("Mandatory parameter streamingMethod missing");
            }
            if (renderTimeoutInMillis == NO_VALUE_SET) {
                throw new IllegalArgumentException("Mandatory parameter renderTimeoutInMillis missing");
            }
            if (resolution == null) {
                throw new IllegalArgumentException("Mandatory parameter resolution missing");
            }
            if (streamAuthenticationMethod == null) {
                throw new IllegalArgumentException("Mandatory parameter streamAuthenticationMethod missing");
            }

            // The arguments must follow the constructor's parameter order. Several neighbours
            // share a type (two longs, three String paths, the last two booleans), so swapping any
            // of them would still compile.
            return new StreamRequest(
                    url,
                    streamingMethod,
                    additionalHeaders,
                    audioStreamType,
                    streamAuthenticationMethod,
                    targetTimeInMillis,
                    eventStartTimeInMillis,
                    resolution,
                    renderTimeoutInMillis,
                    cameraFirmwareVersion,
                    frameRate,
                    useFastForwardWhenBehind,
                    certFilepath,
                    keyFilepath,
                    caFilepath,
                    verifyTLS,
                    requestId,
                    dewarpInfo,
                    pauseAfterFirstFrameRendered,
                    enableNativeDebug);
        }

        /**
         * Has no effect.
         *
         * @return this
         */
        @Deprecated
        public Builder useFrameDrop(final boolean useFrameDrop) {
            return this;
        }

    }
}
