package com.dortedex.avhs.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.video.clients.LiveViewAudioTransmitter;
import com.dortedex.avhs.video.clients.LiveViewAudioTransmitter.LiveViewAudioTransmitterState;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VapixAudioTransmitClientTest {

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void directTalkPostsMuLawToTheCameraSpeakerUntilStopped() throws Exception {
        feedMicrophone();
        JSONObject before = audioState("ACCC8EF00001");
        LiveViewAudioTransmitter transmitter = new LiveViewAudioTransmitter();
        List<LiveViewAudioTransmitter.ErrorListener.Reason> errors = new ArrayList<>();

        VapixDevice camera = new VapixDevice("127.0.0.1", Stubs.camera(), "viewer", "viewer-pass", "ACCC8EF00001");
        // As VideoClient verifies a direct connection first, which opens the digest session the stream then uses.
        new ParamClient().getParametersAsync(camera, null, List.of("root.Properties.System.SerialNumber"), 2000).waitForCompletion();
        transmitter.startDirectAsync(camera, errors::add);
        waitFor(() -> transmitter.getState() == LiveViewAudioTransmitterState.ACTIVE
                && audioState("ACCC8EF00001").getLong("bytes") >= before.getLong("bytes") + 8000);

        JSONObject during = audioState("ACCC8EF00001");
        assertEquals("audio/axis-mulaw-128", during.getString("content_type"));
        assertEquals(before.getInt("posts") + 1, during.getInt("posts"));
        transmitter.stop();
        assertEquals(LiveViewAudioTransmitterState.IDLE, transmitter.getState());
        assertTrue(errors.isEmpty());
    }

    /** The shadow microphone delivers a 440 Hz tone in real time. */
    private static void feedMicrophone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, position++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * position / record.getSampleRate()));
                }
                try {
                    Thread.sleep(1000L * size / record.getSampleRate());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static JSONObject audioState(String deviceId) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + Stubs.camera() + "/debug/state").openStream()) {
            JSONObject state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return state.has(deviceId) ? state.getJSONObject(deviceId).getJSONObject("audio")
                    : new JSONObject("{\"bytes\":0,\"posts\":0,\"content_type\":null}");
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
