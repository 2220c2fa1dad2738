package com.dortedex.lib.vapix3;

import com.dortedex.avhs.host.Stubs;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;

/** The camera stand-in (stubs/camera) as the lib.vapix3 tests reach it. Not a test. */
public final class CameraStandIn {
    /**
     * Serial that every device() call names; state() also uses it as the key into the /debug/state
     * JSON.
     */
    public static final String SERIAL = "ACCC8EF00001";
    /**
     * The source is dropped at once, so nothing can ever cancel this token; calls given CT run
     * until they succeed or fail.
     */
    public static final CancellationToken CT = new CancellationTokenSource().getToken();

    private CameraStandIn() {
    }

    /** The stand-in's camera with the viewer login. */
    public static VapixDevice device() throws Exception {
        return device("viewer", "viewer-pass");
    }

    /**
     * Builds a new VapixDevice on every call, so the viewer, wrong-password and root logins never
     * share a device object.
     */
    public static VapixDevice device(String username, String password) throws Exception {
        return new VapixDevice("127.0.0.1", Stubs.camera(), username, password, SERIAL);
    }

    /** Waits for the task and returns its result, or throws the error it failed with. */
    public static <T> T await(Task<T> task) throws Exception {
        // The 30-second limit keeps a hung call from stalling the run; on timeout the test fails
        // with AssertionError rather than a client error.
        if (!task.waitForCompletion(30, TimeUnit.SECONDS)) throw new AssertionError("no answer in 30 s");
        // Rethrows the task's own exception unwrapped, which is what lets assertThrows match types
        // such as InvalidRequestVapixException.
        if (task.isFaulted()) throw task.getError();
        return task.getResult();
    }

    /** What the stand-in holds for the camera (GET /debug/state). */
    public static JSONObject state() throws Exception {
        // Try-with-resources closes the stream even when parsing fails; the body is decoded as
        // UTF-8, and getJSONObject throws JSONException if no record is keyed by SERIAL.
        try (InputStream in = new URL("http://127.0.0.1:" + Stubs.camera() + "/debug/state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(SERIAL);
        }
    }
}
