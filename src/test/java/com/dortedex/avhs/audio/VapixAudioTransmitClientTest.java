/*
 * Drives LiveViewAudioTransmitter straight against the camera stub ACCC8EF00001 with viewer
 * credentials. A parameter read first opens the digest session the audio stream then uses. While
 * talking, the speaker must receive mu-law audio in a single POST. After stop() the transmitter is
 * idle with no errors reported.
 */
package com.dortedex.avhs.audio;

import static com.dortedex.avhs.host.VideoHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.host.VideoHost;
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
        VideoHost.feedMicrophone(false);
        // A baseline, because the stub's byte and post counts accumulate across tests.
        JSONObject before = VideoHost.audioState("ACCC8EF00001");
        LiveViewAudioTransmitter transmitter = new LiveViewAudioTransmitter();
        List<LiveViewAudioTransmitter.ErrorListener.Reason> errors = new ArrayList<>();

        // Connects to the local camera stub's port as a viewer.
        VapixDevice camera = new VapixDevice("127.0.0.1", Stubs.camera(), "viewer", "viewer-pass", "ACCC8EF00001");
        // As VideoClient verifies a direct connection first, which opens the digest session the stream then uses.
        new ParamClient().getParametersAsync(camera, null, List.of("root.Properties.System.SerialNumber"), 2000).waitForCompletion();
        transmitter.startDirectAsync(camera, errors::add);
        // Waits for the ACTIVE state and at least 8000 new bytes, which is half a second of 16 kHz
        // mu-law.
        waitFor(() -> transmitter.getState() == LiveViewAudioTransmitterState.ACTIVE
                && VideoHost.audioState("ACCC8EF00001").getLong("bytes") >= before.getLong("bytes") + 8000);

        JSONObject during = VideoHost.audioState("ACCC8EF00001");
        assertEquals("audio/axis-mulaw-128", during.getString("content_type"));
        // Exactly one new POST means the audio streams over one request, not one per chunk.
        assertEquals(before.getInt("posts") + 1, during.getInt("posts"));
        transmitter.stop();
        // stop() leaves the transmitter IDLE synchronously, with no waiting.
        assertEquals(LiveViewAudioTransmitterState.IDLE, transmitter.getState());
        assertTrue(errors.isEmpty());
    }
}
