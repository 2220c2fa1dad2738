package com.dortedex.lib.vapix3.export;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.export.ExportJobStatus.Companion.Status;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExportClientTest {

    @Test
    public void savesClipStartsExternalExportFollowsItAndRejectsUnknownJob() throws Exception {
        long now = System.currentTimeMillis();
        // 3_600_000 ms is one hour, so the search covers the hour up to now, and the first
        // recording returned is used.
        Recording recording = await(new TimeboxClient().fetchEventsInTimespanAsync(now - 3_600_000, now, device(), 0, 1, CT)).get(0);
        // The ISO-8601 start time becomes epoch milliseconds, and each export covers start to
        // start + 2000, which is two seconds.
        long start = Instant.parse(recording.getStartTime()).toEpochMilli();
        ExportClient client = new ExportClient();

        File clip = File.createTempFile("clip", ".mkv");
        // A local export completes with the path it wrote to.
        assertEquals(clip.getPath(), await(client.exportEventAsync(device(), recording.getRecordingId(), "SD_DISK", start,
                start + 2000, clip.getPath(), CT)));
        byte[] bytes = Files.readAllBytes(clip.toPath());
        // The file must begin with these four fixed bytes and be larger than 5,000 bytes, so an
        // empty or cut-off file fails.
        assertArrayEquals(new byte[]{0x1a, 0x45, (byte) 0xdf, (byte) 0xa3}, Arrays.copyOf(bytes, 4));
        assertTrue(bytes.length > 5_000);
        // A clip that can't be written fails the export instead of completing without a path.
        String unwritable = new File(clip.getParent(), "missing-folder/clip.mkv").getPath();
        assertThrows(FileNotFoundException.class, () -> await(client.exportEventAsync(device(),
                recording.getRecordingId(), "SD_DISK", start, start + 2000, unwritable, CT)));

        // An external export returns the id of a job on the device instead of a file.
        int job = await(client.exportEventToExternalAsync(device(), recording.getRecordingId(), "SD_DISK", "clips/door.mkv",
                start, start + 2000, CT));
        ExportJobStatus status = await(client.getJobStatusAsync(device(), job, CT));
        // The deadline is counted from now, taken at the start, so time already spent exporting
        // uses up part of the 10 s.
        for (long end = now + 10_000; status.getStatus() != Status.DONE && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            status = await(client.getJobStatusAsync(device(), job, CT));
        }
        // The whole status is compared, so the second field must equal 100 as well as the status
        // being DONE.
        assertEquals(new ExportJobStatus(Status.DONE, 100), status);
        InvalidRequestVapixException e = assertThrows(InvalidRequestVapixException.class,
                () -> await(client.getJobStatusAsync(device(), job + 1000, CT)));
        assertEquals("job_id_not_found", e.getMessage());
    }
}
