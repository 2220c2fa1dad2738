/*
 * Launches the python stub servers lazily, at most once per JVM, and logs in against them. portal
 * starts the camera first because the portal is given the camera's URL. It then points the JVM
 * trust store at a file in the portal's state directory so HTTPS to it works. Both methods record
 * their address in system properties, so later calls from any sandbox reuse them. start reads a
 * server's stdout until its ready line and parses the port. login and await bridge the app's async
 * login Task to the test thread by pumping the main looper.
 */
package com.dortedex.avhs.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortedex.avhs.login.LoginHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import bolts.Task;

/**
 * Starts the stand-ins of stubs/ once per test JVM (as the README's commands do) and points the JVM's trust store
 * at the portal stand-in's certificate. The ports are kept in system properties, which all Robolectric sandboxes share.
 */
public final class Stubs {

    private Stubs() {
    }

    /** The provider address the app is given for the portal stand-in: localhost:port. */
    public static synchronized String portal() throws Exception {
        // synchronized together with the property check makes two concurrent callers start only
        // one server.
        if (System.getProperty("stub.portal") == null) {
            File state = new File(System.getProperty("java.io.tmpdir"), "portal-state");
            // --port 0 lets the server pick a free port, which it prints after PORTAL_PORT=.
            // Calling camera() here starts the camera stub first.
            int port = start("PORTAL_PORT=", "python3", root() + "/stubs/portal/server.py", "--port", "0",
                    "--state-dir", state.getAbsolutePath(), "--camera-url", "http://127.0.0.1:" + camera());
            // The trust store is read from the portal's state directory, so the server must have
            // written it by the time it prints its port.
            System.setProperty("javax.net.ssl.trustStore", new File(state, "truststore.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("stub.portal", "localhost:" + port);
        }
        return System.getProperty("stub.portal");
    }

    /** The camera stand-in's port; its user and password are viewer/viewer-pass (the portal data's viewer login). */
    public static synchronized int camera() throws Exception {
        if (System.getProperty("stub.camera") == null) {
            File script = new File(root(), "stubs/camera/camera.py");
            // Without the camera script, port 0 is recorded. The portal then gets a camera URL on
            // port 0, and cameraState would connect there.
            int port = !script.exists() ? 0 : start("CAMERA_PORT=", "python3", script.getPath(), "--port", "0",
                    "--user", "viewer", "--password", "viewer-pass",
                    "--state-dir", new File(System.getProperty("java.io.tmpdir"), "camera-state").getAbsolutePath());
            System.setProperty("stub.camera", String.valueOf(port));
        }
        return Integer.parseInt(System.getProperty("stub.camera"));
    }

    /** Logs in through the app's own login procedure (as a stored active account would) against the portal stand-in. */
    public static void login(String username, String password) throws Exception {
        // The login runs as a Task that needs the main looper, so await pumps it here.
        await(new LoginHelper().performLoginProcedureAsync(portal(), username, password));
    }

    /** Runs the main looper until the task completes, and throws its error if it failed. */
    public static void await(Task<?> task) throws Exception {
        // Robolectric's main looper runs only when idled, so a task waiting on main-thread work
        // would never complete without this loop.
        while (!task.isCompleted()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A faulted task's exception is rethrown as is, so login failures surface in the test.
        if (task.isFaulted()) throw task.getError();
    }

    public static String root() {
        // The parent of the working directory. For example, running from /repo/app gives /repo,
        // under which stubs/ is looked up.
        return new File(System.getProperty("user.dir")).getAbsoluteFile().getParent();
    }

    /** Starts a stand-in's command and returns the port it prints after readyPrefix; the rest of its output is drained. */
    public static int start(String readyPrefix, String... command) throws Exception {
        // stderr goes straight to the test output. stdout is read below for the ready line.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The server is killed when the JVM exits. Nothing stops it earlier.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith(readyPrefix)) {
                // Reading the rest of stdout keeps the pipe from filling, which would block the
                // server on its next write.
                Thread drain = new Thread(() -> {
                    try {
                        while (out.readLine() != null) ;
                    } catch (IOException ignored) {
                    }
                });
                // Daemon, so this reader never keeps the JVM alive.
                drain.setDaemon(true);
                drain.start();
                // For example, "PORTAL_PORT= 54321" with prefix "PORTAL_PORT=" gives 54321 after
                // trim.
                return Integer.parseInt(line.substring(readyPrefix.length()).trim());
            }
        }
        // Reached when stdout closes before any ready line, which happens when the process exited.
        throw new IllegalStateException("stand-in did not start: " + String.join(" ", command));
    }
}
