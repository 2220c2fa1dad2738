/*
 * Lists the last hour's recordings through TimeboxClient and expects the last one to be on
 * SD_DISK. Fetching that recording by its id must give the same start time. A second listing with
 * 1, 2 as the int arguments must return a recording whose id contains "_0002_".
 */
package com.dortedex.lib.vapix3.timebox;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeboxClientTest {

    @Test
    public void listsRecordingsPerSourceAndFetchesOneById() throws Exception {
        TimeboxClient client = new TimeboxClient();
        // now is taken once, so both listings query the same one-hour window of 3_600_000 ms.
        long now = System.currentTimeMillis();
        List<Recording> recordings = await(client.fetchEventsInTimespanAsync(now - 3_600_000, now, device(), 0, 1, CT));
        // An empty hour makes get(-1) throw IndexOutOfBoundsException here, so the test needs at
        // least one recording.
        Recording last = recordings.get(recordings.size() - 1);
        assertEquals("SD_DISK", last.getDiskId());
        assertEquals(last.getStartTime(), await(client.fetchEventByIdAsync(last.getRecordingId(), device(), CT)).get(0).getStartTime());
        // The second of two sources is source 2 on the device.
        Recording second = await(client.fetchEventsInTimespanAsync(now - 3_600_000, now, device(), 1, 2, CT)).get(0);
        // The id is also the assertion message, so a failure shows the id actually returned.
        assertTrue(second.getRecordingId(), second.getRecordingId().contains("_0002_"));
    }
}
