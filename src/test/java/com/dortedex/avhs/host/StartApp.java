/*
 * Starts the app as a launcher would, and shares screen-reading helpers with the tests. start
 * resolves the launch intent from the package manager and builds that activity. It then pumps the
 * main looper until the activity routes elsewhere or 10 s pass, prints what it found and draws the
 * screen to a PNG. visibleTexts backs the tests' assertions on labels, and
 * waitForNextStartedActivity is reused by VideoHost.openCamera.
 */
package com.dortedex.avhs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a start, run by the README's start command: Robolectric creates the Application and the
 * launcher activity that the manifest names, runs the main looper, prints the visible texts of the screen and the
 * screen the app routes to next, and saves a PNG of the screen. Not a test (its name keeps Surefire from running it
 * by default); its helpers are shared by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // Waits in real time. null means nothing was started within 10 s.
        Intent next = waitForNextStartedActivity(10_000);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Shows: " + visibleTexts(activity.getWindow().getDecorView()));
        System.out.println("Routes to: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        // The system property start.png overrides the output path.
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        savePng(activity.getWindow().getDecorView(), png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Runs the main looper until the app starts another activity, or the time is up. */
    public static Intent waitForNextStartedActivity(long timeoutMillis) throws InterruptedException {
        // The deadline is wall-clock time, not Robolectric's clock. idle runs only the tasks
        // already due, and the 20 ms sleep lets background threads post more.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so a caller sees each started
            // activity once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    /** The texts of the shown TextViews under view, in tree order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
        // skipped.
        if (!view.isShown()) return texts;
        // Empty TextViews add nothing. A ViewGroup that is also a TextView is still descended into
        // below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void savePng(View view, File file) throws Exception {
        // A view that was never laid out reports 0, so a 480×800 bitmap is drawn instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 480, height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a relative name such as "shot.png" a non-null parent. mkdirs
        // creates target/ if needed.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
