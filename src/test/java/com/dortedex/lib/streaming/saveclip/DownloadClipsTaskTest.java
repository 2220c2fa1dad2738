package com.dortedex.lib.streaming.saveclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortedex.avhs.host.Stubs;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DownloadClipsTaskTest {
    // The start of a recording two hours ago (the camera stand-in records in chunks starting on the hour).
    private final long start = (System.currentTimeMillis() / 3_600_000 - 2) * 3_600_000;
    private final List<Double> progress = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private final List<String> end = new ArrayList<>();

    @Test
    public void exportsTheClipFromTheCameraReportingProgressAndTheSavedFile() throws Exception {
        File dir = export("viewer-pass");

        assertEquals(List.of("success 1"), end);
        assertEquals(1, files.size());
        assertEquals(dir, files.get(0).getParentFile());
        // The file holds the recording's video from 2 s to 5 s after its start (frames carry their camera time in µs).
        Matcher frames = Pattern.compile("DX\\|\\w+\\|1\\|(\\d+)\\|")
                .matcher(new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.ISO_8859_1));
        List<Long> times = new ArrayList<>();
        while (frames.find()) times.add(Long.parseLong(frames.group(1)) / 1000);
        assertEquals(start + 2000, (long) times.get(0));
        assertTrue(times.get(times.size() - 1) >= start + 4800 && times.get(times.size() - 1) < start + 5000);
        assertEquals(0.0, progress.get(0), 0);
        assertTrue(progress.size() > 10);
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) >= progress.get(i - 1));
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
    }

    @Test
    public void aClipTheCameraRefusesIsReportedAsAnErrorWithNoFile() throws Exception {
        File dir = export("wrong-pass");

        assertEquals(List.of("error 0"), end);
        assertEquals(List.of(), files);
        assertEquals(0, dir.list().length);
    }

    private File export(String password) throws Exception {
        File dir = Files.createTempDirectory("clips").toFile();
        DownloadClipsTask task = new DownloadClipsTask(new DownloadClipsTask.DownloadClipsListener() {
            public void onProgress(int index, int count, double total) { progress.add(total); }
            public void onFileDownloaded(int index, int count, File file) { files.add(file); }
            public void onSuccess(int count) { end.add("success " + count); }
            public void onError(int index, int count) { end.add("error " + index); }
        }, dir.getPath(), StreamAuthenticationMethod.HTTP);
        ExportEvent event = new ExportEvent();
        event.name = "Entrance";
        event.startMillis = start;
        event.offsetMillis = 2000;
        event.lengthMillis = 3000;
        event.streamingMethod = StreamingMethod.RTSP_OVER_TCP;
        event.rtspUrl = "rtsp://viewer:" + password + "@127.0.0.1:" + Stubs.camera() + "/axis-media/media.amp?camera=1"
                + "&starttime=" + start * 1000 + "&stoptime=" + (start + 60_000) * 1000;
        task.execute(Collections.singletonList(event));
        long until = System.currentTimeMillis() + 30_000;
        while (end.isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return dir;
    }
}
