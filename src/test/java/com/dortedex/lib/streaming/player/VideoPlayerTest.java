package com.dortedex.lib.streaming.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.TextureView;

import com.dortedex.avhs.host.Stubs;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void liveStreamTellsTheCamerasTimeOfTheFramesShown() throws Exception {
        // The device's part: an H.264 decoder and a window surface for the texture view.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("decoder.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 20, 0, (in, out) -> in.position(in.limit())));
        TextureView textureView = new TextureView(RuntimeEnvironment.getApplication());
        VideoPlayer player = new VideoPlayer(textureView);
        SurfaceTexture texture = new SurfaceTexture(0);
        textureView.setSurfaceTexture(texture);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);

        player.startStreamAsync(new StreamRequest.Builder()
                .url("rtsp://viewer:viewer-pass@127.0.0.1:" + Stubs.camera()
                        + "/axis-media/media.amp?deviceid=ACCC8EF00001&camera=1&videocodec=h264&resolution=640x360&fps=10")
                .streamingMethod(StreamingMethod.RTSP_OVER_TCP)
                .streamAuthenticationMethod(StreamAuthenticationMethod.HTTP)
                .resolution(new Resolution(640, 360))
                .build());
        long end = System.currentTimeMillis() + 20_000;
        while (player.getState() != VideoPlayerState.PLAYING && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(VideoPlayerState.PLAYING, player.getState());
        // The stream's creation time (µs precision) plus the frame's presentation time is now, give or take a frame.
        assertEquals(System.currentTimeMillis(), player.getCurrentTimestampMillis(), 1_000);
        player.stopStreamAsync();
    }
}
