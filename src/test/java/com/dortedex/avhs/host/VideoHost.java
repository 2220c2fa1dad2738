/*
 * Fills in the device and window pieces that Robolectric leaves out, so the app's video and talk
 * paths run. It registers fake codecs, gives TextureViews surfaces, supplies a microphone source
 * and grants the record-audio permission. Views passed to provideSurface are kept weakly and
 * walked again by drawFrame, which waitFor calls every round, so a view attached later still gets
 * its surface. openCamera chains login, site choice, tile click and the video screen. cameraState
 * and audioState read what the camera stub recorded.
 */
package com.dortedex.avhs.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.avhs.R;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.VideoActivity;
import com.dortedex.lib.multiview.stream.StreamView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The device's and window's part of playing video and talking that Robolectric leaves out (decoders, the video's
 * surface, the microphone, the record-audio grant), the way to a playing camera, and what the camera stand-in received.
 */
public final class VideoHost {

    /**
     * Written by the codec's onConfigured, which may run off the test thread, and read by tests.
     * volatile makes that write visible.
     */
    private static volatile String decoderFormat;
    /**
     * Weak keys let a finished screen's views be collected without explicit removal.
     */
    private static final Set<View> windows = Collections.newSetFromMap(new WeakHashMap<>());

    private VideoHost() {
    }

    /**
     * Unlike BooleanSupplier, holds may throw checked exceptions, such as from the HTTP reads in
     * audioState.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** A device's H.264/H.265 decoders (input buffers for a whole frame, pictures go to the surface) and AAC decoder. */
    public static void addDecoders() {
        // Reset so decoderFormat reports only configurations made after this call.
        decoderFormat = null;
        // 4 << 20 is 4 194 304 bytes of input per buffer, room for a whole frame. Output buffers
        // are only 64 bytes because pictures go to the surface.
        addVideoDecoders(new ShadowMediaCodec.CodecConfig(4 << 20, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Marks all input as consumed and writes no output bytes.
                in.position(in.limit());
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // For example, a 1920 by 1080 stream records "1920x1080".
                decoderFormat = format.getInteger(MediaFormat.KEY_WIDTH) + "x" + format.getInteger(MediaFormat.KEY_HEIGHT);
            }
        }));
        // The AAC decoder is only listed in the codec list, as 16 kHz mono. No ShadowMediaCodec
        // behavior is added for it here.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("decoder.aac")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1)).build())
                .build());
    }

    /** H.264 and H.265 decoders with room for a 1080p picture that draw to a surface, both working as config says. */
    public static void addVideoDecoders(ShadowMediaCodec.CodecConfig config) {
        // Both video types share the one config and codec callback, so either sets decoderFormat.
        for (String mime : new String[] {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("decoder." + mime)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080))
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                            .build()).build());
            // Makes a MediaCodec created for this mime type process buffers through config.
            ShadowMediaCodec.addDecoder(mime, config);
        }
    }

    /** Picture size ("1920x1080") the app last configured a video decoder with since addDecoders, or null. */
    public static String decoderFormat() {
        return decoderFormat;
    }

    /**
     * As the window does: gives each attached TextureView under view that has a listener and no SurfaceTexture one and
     * tells the listener, now and, for TextureViews added under view later (a stream swaps its view in), on each
     * drawFrame.
     */
    public static void provideSurface(View view) {
        windows.add(view);
        drawFrame();
    }

    /** The windows' next frame: surfaces for the TextureViews under the views given to provideSurface. */
    public static void drawFrame() {
        // Walks a copy, so the weak set may change during the walk without a
        // ConcurrentModificationException.
        for (View window : new ArrayList<>(windows)) provideSurfaces(window);
    }

    private static void provideSurfaces(View view) {
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            // Each TextureView gets one texture. One that is not yet attached is skipped now and
            // picked up on a later frame.
            if (((TextureView) view).getSurfaceTexture() != null || !view.isAttachedToWindow()) return;
            // The texture name is 0. The listener gets the view's current size, which is 0 if it
            // has not been laid out.
            SurfaceTexture texture = new SurfaceTexture(0);
            ((TextureView) view).setSurfaceTexture(texture);
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            // Only ViewGroups are descended into. A qualifying TextureView ends the walk on its
            // branch.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) provideSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Logs in as alice, opens site 1's camera overview, taps the named camera's tile and starts the video screen it asks
     * for, with its surface. screens, unless null, gets both screens' controllers, the last started first.
     */
    public static VideoActivity openCamera(String name, List<ActivityController<?>> screens) throws Exception {
        Stubs.login("alice", "alice-secret");
        // Site 1 must be selected before the overview is built, since the overview shows the
        // selected site's cameras.
        SessionPrefsHelper.getInstance().setSelectedSiteId(1);
        ActivityController<CameraOverviewActivity> overview = Robolectric.buildActivity(CameraOverviewActivity.class).setup();
        if (screens != null) screens.add(0, overview);
        View[] tile = new View[1];
        // Tiles fill in asynchronously, so this polls until a StreamView shows the name.
        waitFor(() -> (tile[0] = findTile(overview.get().getWindow().getDecorView(), name)) != null);
        // The click goes to the tile's overlay view, which is what starts the video screen.
        tile[0].findViewById(com.dortedex.lib.multiview.R.id.stream_view_overlay).performClick();
        Intent next = StartApp.waitForNextStartedActivity(10_000);
        // Fails the calling test if the overview routed anywhere else.
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, next).setup();
        if (screens != null) screens.add(0, video);
        // The video view gets its surface now and is kept for later frames.
        provideSurface(video.get().findViewById(R.id.video_view));
        return video.get();
    }

    /** The camera overview's tile (StreamView) under view that shows name, or null. */
    public static View findTile(View view, String name) {
        // Returns the first match in depth-first order. Only the texts a tile shows are matched,
        // so a hidden tile is never returned.
        if (view instanceof StreamView && StartApp.visibleTexts(view).contains(name)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTile(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void grantRecordAudio() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The microphone delivers a 440 Hz tone in real time, or fails every read. */
    public static void feedMicrophone(boolean failing) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // position survives across reads, so the tone continues without a jump between
            // buffers.
            long position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                // Every read fails and no samples are written.
                if (failing) return AudioRecord.ERROR_INVALID_OPERATION;
                for (int i = 0; i < size; i++, position++) {
                    // Amplitude 8000 out of 32767. At a 16000 Hz rate, sample n is
                    // 8000·sin(2π·440·n/16000), which is 440 cycles per second.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * position / record.getSampleRate()));
                }
                try {
                    // Sleeping for the samples' duration makes the microphone real-time. For
                    // example, 1600 shorts at 16000 Hz sleep 100 ms.
                    Thread.sleep(1000L * size / record.getSampleRate());
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still notice it. The
                    // samples are returned anyway.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** What the camera stand-in received, per device id (GET /debug/state). */
    public static JSONObject cameraState() throws Exception {
        // Plain HTTP on the camera stub's port, with no trust store involved.
        try (InputStream in = new URL("http://127.0.0.1:" + Stubs.camera() + "/debug/state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The talk audio the camera stand-in received for the device: bytes, posts and content_type. */
    public static JSONObject audioState(String deviceId) throws Exception {
        JSONObject state = cameraState();
        // A device the stub has not seen yet reads as zero posts, so a before-and-after comparison
        // still works from the start.
        return state.has(deviceId) ? state.getJSONObject(deviceId).getJSONObject("audio")
                : new JSONObject("{\"bytes\":0,\"posts\":0,\"content_type\":null}");
    }

    /** Runs the main looper's due tasks and draws the windows' frames until condition holds; fails after 30 s. */
    public static void waitFor(Condition condition) throws Exception {
        // The default waits 30 s and never moves Robolectric's clock, so only tasks already due
        // run.
        waitFor(condition, 30_000, Duration.ZERO);
    }

    /** As waitFor(condition), moving Robolectric's clock, which stands still unless moved, by clockStep each round. */
    public static void waitFor(Condition condition, long timeoutMillis, Duration clockStep) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.holds()) {
            // The condition is checked before the deadline, so one that holds when time runs out
            // still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // With a zero step, idleFor just runs due tasks. A positive step advances the clock so
            // delayed tasks come due.
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            drawFrame();
            // The real 20 ms sleep gives background threads, such as network calls, time to
            // progress between checks.
            Thread.sleep(20);
        }
    }
}
