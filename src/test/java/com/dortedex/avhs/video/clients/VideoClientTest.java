package com.dortedex.avhs.video.clients;

import static com.dortedex.avhs.host.Stubs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortedex.avhs.cameraoverview.SiteProvider;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.repositories.SiteRepository;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

/** The choice between streaming straight from the camera and through the portal's proxy, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoClientTest {

    @After
    public void restoreUrls() {
        VapixGlobalConfig.setUrlConfiguration(null);
    }

    @Test
    public void cameraOnTheAppsNetworkIsVerifiedAndStreamedDirectly() throws Exception {
        VideoSource frontYard = videoSource("ACCC8EF00001"); // its WAN address is the app's
        int port = Stubs.camera();
        // VideoClient asks the camera on port 80; the camera stand-in listens on its own port.
        VapixGlobalConfig.setUrlConfiguration((url, device) -> rewrite(url, port, ""));
        VideoClient client = new VideoClient(frontYard);

        fetchLive(client, frontYard);

        assertTrue(client.directConnectionVerified());
        assertTrue(client.getLatestStreamingInfo().getUrl().startsWith("rtsp://viewer:viewer-pass@127.0.0.1:" + port + "/"));
        assertEquals(StreamAuthenticationMethod.HTTP, client.getLatestStreamingAuthenticationMethod());
    }

    @Test
    public void otherCameraAtTheDirectAddressOrOtherNetworkGoesThroughTheProxy() throws Exception {
        VideoSource frontYard = videoSource("ACCC8EF00001");
        int port = Stubs.camera();
        // The device answering at the camera's address reports another serial number.
        VapixGlobalConfig.setUrlConfiguration((url, device) -> rewrite(url, port, "/proxy/ACCC8EF00002"));
        VideoClient client = new VideoClient(frontYard);
        fetchLive(client, frontYard);
        assertFalse(client.directConnectionVerified());
        assertFalse(client.getLatestStreamingInfo().getUrl().contains("@"));
        assertFalse(frontYard.getParentDevice().getTryDirectConnection());

        VideoSource garage = videoSource("ACCC8EF00002"); // behind another WAN address
        client = new VideoClient(garage);
        fetchLive(client, garage);
        assertFalse(client.directConnectionVerified());
        assertFalse(client.getLatestStreamingInfo().getUrl().contains("@"));
    }

    private static URL rewrite(URL url, int port, String prefix) {
        try {
            return new URL(url.getProtocol(), url.getHost(), port, prefix + url.getFile());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in and refreshes site 1 as the camera overview does, then picks the device's first video source. */
    private static VideoSource videoSource(String deviceId) throws Exception {
        Stubs.login("alice", "alice-secret");
        Site site = SiteRepository.findSite(1);
        await(new SiteProvider().refreshSiteAsync(site));
        VideoSource videoSource = site.getDevice(deviceId).getVideoSource(1);
        videoSource.getParentDevice().setTryDirectConnection(true); // as a tap on its tile does
        return videoSource;
    }

    private static void fetchLive(VideoClient client, VideoSource videoSource) throws Exception {
        await(client.getLiveStreamingInfoAsync(videoSource.getDefaultLiveStreamProfile().getId(), 60));
    }
}
