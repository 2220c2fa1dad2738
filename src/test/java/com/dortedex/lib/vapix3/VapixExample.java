/*
 * Drives every camera client once, in sequence, against the local camera server and prints each
 * outcome, then takes one action rule from creation to removal. Every call goes through print,
 * which blocks on the Task, prints the result or error and rethrows, so the first failing call
 * ends run. Because of that, later lines can rely on earlier results: the recording list feeds the
 * export, the new configuration id feeds the rule, and both ids feed their removals. A single
 * token that can never be cancelled is passed to all calls.
 */
package com.dortedex.lib.vapix3;

import com.dortedex.avhs.host.Stubs;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionConfiguration;
import com.dortedex.lib.vapix3.action.VapixActionRule;
import com.dortedex.lib.vapix3.audiocontrol.AudioControlClient;
import com.dortedex.lib.vapix3.basicdeviceinfo.BasicDeviceInfoClient;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.event.VapixEventDescription;
import com.dortedex.lib.vapix3.export.ExportClient;
import com.dortedex.lib.vapix3.lensparams.LensParamsClient;
import com.dortedex.lib.vapix3.lightcontrol.LightControlClient;
import com.dortedex.lib.vapix3.networksettings.NetworkSettingsClient;
import com.dortedex.lib.vapix3.ntp.NtpClient;
import com.dortedex.lib.vapix3.ntp.SetNtpConfigParameters;
import com.dortedex.lib.vapix3.nvr.user.NvrUserClient;
import com.dortedex.lib.vapix3.restart.RestartClient;
import com.dortedex.lib.vapix3.time.TimeClient;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;
import com.dortedex.lib.vapix3.virtualinput.VirtualInputClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;

/**
 * The README's lib.vapix3 example: starts the camera stand-in (stubs/camera) and calls each camera client once against
 * it, printing what comes back; then lists action templates, adds an action rule, lists the rules and removes it.
 * Not a test (its name keeps Surefire from running it by default).
 */
@RunWith(RobolectricTestRunner.class)
public class VapixExample {
    /**
     * Its source is discarded at once, so this token can never be cancelled.
     */
    private final CancellationToken ct = new CancellationTokenSource().getToken();

    @Test
    public void run() throws Exception {
        // Built directly, with the same host, login and serial that CameraStandIn.device() uses.
        VapixDevice camera = new VapixDevice("127.0.0.1", Stubs.camera(), "viewer", "viewer-pass", "ACCC8EF00001");
        System.out.println("Camera stand-in: " + camera);
        print("BasicDeviceInfoClient.getAllPropertiesAsync", new BasicDeviceInfoClient().getAllPropertiesAsync(camera, ct));
        NtpClient ntp = new NtpClient();
        // Configures a single static server; the NtpClient is kept so that the following
        // getNtpInfoAsync reads back what was just set.
        print("NtpClient.setNtpClientConfigurationAsync", ntp.setNtpClientConfigurationAsync(camera, new SetNtpConfigParameters(
                true, SetNtpConfigParameters.ServersSource.STATIC, List.of("ntp.example.org")), ct));
        print("NtpClient.getNtpInfoAsync", ntp.getNtpInfoAsync(camera, ct));
        print("TimeClient.setTimeZoneAsync", new TimeClient().setTimeZoneAsync(camera, "Europe/Stockholm", ct));
        print("TimeClient.setDateTimeAsync", new TimeClient().setDateTimeAsync(camera, new Date(), ct));
        print("NetworkSettingsClient.getConnectedSerialsAsync", new NetworkSettingsClient().getConnectedSerialsAsync(camera, ct));
        print("DisksClient.listDisksAsync", new DisksClient().listDisksAsync(camera, ct));
        print("VirtualInputClient.activatePort(1) state changed", new VirtualInputClient().activatePort(1, camera, ct));
        LightControlClient light = new LightControlClient();
        print("LightControlClient.setLightControlLevelAsync(1, 75)", light.setLightControlLevelAsync(camera, 1, 75, ct));
        print("LightControlClient.getLightControlLevelAsync(1)", light.getLightControlLevelAsync(camera, 1, ct));
        print("AudioControlClient.getVolumeAsync", new AudioControlClient().getVolumeAsync(camera, ct, 30000));
        print("LensParamsClient.getRadialDistortionParamsAsync", new LensParamsClient().getRadialDistortionParamsAsync(camera, ct));
        long now = System.currentTimeMillis();
        // The window runs from 3,600,000 ms (one hour) before now up to now; the task is kept in a
        // variable because its list is needed again for the export.
        Task<List<Recording>> recordings = new TimeboxClient().fetchEventsInTimespanAsync(now - 3_600_000, now, camera, 0, 1, ct);
        // onSuccess runs only when the fetch succeeded, so a failed fetch reaches print as the
        // fetch's own error.
        print("TimeboxClient.fetchEventsInTimespanAsync (last hour)", recordings.onSuccess(t -> t.getResult().stream()
                .map(r -> r.getRecordingId() + " from " + r.getStartTime()).toList()));
        // Needs no further wait: print has waited for the onSuccess continuation, which cannot
        // finish before the fetch did. An empty list throws IndexOutOfBoundsException here.
        Recording first = recordings.getResult().get(0);
        // The start time is parsed as an ISO-8601 instant, and the export covers the 2000 ms that
        // follow it.
        long start = Instant.parse(first.getStartTime()).toEpochMilli();
        // The file name is fixed within the temp directory, so each run overwrites the previous
        // clip.
        File clip = new File(System.getProperty("java.io.tmpdir"), "vapix-example-clip.mkv");
        print("ExportClient.exportEventAsync (2 s)", new ExportClient().exportEventAsync(camera, first.getRecordingId(),
                first.getDiskId(), start, start + 2000, clip.getPath(), ct));
        // The length is read only after print has waited for the export to finish writing the
        // file.
        System.out.println("  saved " + clip.length() + " bytes");
        // The user name changes with the clock so that repeated runs ask for different names: a
        // now ending in 12345 gives guard12345.
        print("NvrUserClient.createUserAsync", new NvrUserClient().createUserAsync(camera, "guard" + now % 100000, "guard-pass", ct));
        print("RestartClient.restart", new RestartClient().restart(camera, ct));

        ActionClient actions = new ActionClient();
        print("ActionClient.getActionTemplatesAsync", actions.getActionTemplatesAsync(camera, ct));
        // The returned configuration id is unboxed to int; it becomes the rule's primary action
        // below and the argument of the last removal.
        int configuration = print("ActionClient.addActionConfigurationAsync", actions.addActionConfigurationAsync(camera,
                new VapixActionConfiguration("Open door", "com.dortedex.action.fixed.virtualinput",
                        Map.of("port", "3", "state", "true")), ct));
        // The rule is sent with id 0, and later calls use the id the add returns. Its start
        // event's XPath matches a port item with value 1, and the empty list adds no conditions.
        int rule = print("ActionClient.addActionRuleAsync", actions.addActionRuleAsync(camera, new VapixActionRule(0,
                "Door bell", true, configuration, null, new VapixEventDescription("tns1:Device/tnsaxis:IO/Port",
                "boolean(//SimpleItem[@Name=\"port\" and @Value=\"1\"])"), List.of()), ct));
        // Each rule prints as "#id name: start tag -> primary action id", so the added rule shows
        // Door bell with tag tns1:Device/tnsaxis:IO/Port pointing at the configuration id.
        print("ActionClient.getActionRulesAsync", actions.getActionRulesAsync(camera, ct).onSuccess(t -> t.getResult()
                .stream().map(r -> "#" + r.getId() + " " + r.getName() + ": " + r.getStartEvent().getTag() + " -> "
                        + r.getPrimaryAction()).toList()));
        // The rule is removed before the configuration it points at.
        print("ActionClient.removeActionRuleAsync", actions.removeActionRuleAsync(rule, camera, ct));
        print("ActionClient.removeActionConfigurationAsync", actions.removeActionConfigurationAsync(configuration, camera, ct));
        // Prints only how many rules are left after both removals.
        print("ActionClient.getActionRulesAsync, rules", actions.getActionRulesAsync(camera, ct).onSuccess(t -> t.getResult().size()));
    }

    /** Waits for the task and prints its result (or its error, then throws it). */
    private static <T> T print(String call, Task<T> task) throws Exception {
        // Waits with no time limit, unlike the 30 seconds in CameraStandIn.await.
        task.waitForCompletion();
        // A failure prints FAILED with the error, a null result prints ok, and any other result
        // prints its toString.
        System.out.println(call + ": " + (task.isFaulted() ? "FAILED " + task.getError() : task.getResult() == null ? "ok" : task.getResult()));
        // Rethrowing stops run at the first failing call, so no later step runs on a missing
        // result.
        if (task.isFaulted()) throw task.getError();
        return task.getResult();
    }
}
