package com.dortedex.lib.doorstation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.lib.log.AxisLog;

/**
 * The main screen for door station calls.
 */
public class DoorStationCallActivity extends AppCompatActivity implements DoorStationCallFragment.CallProvider {

    /**
     * Intent extra telling the activity to stop the ringing notification service on launch.
     */
    private static final String EXTRA_DISMISS_RINGING_NOTIFICATION_KEY = "dismiss_ringing_notification";
    /**
     * Failed calls stay on screen three seconds, ended calls one, before the activity finishes.
     */
    private static final int FAILED_DISMISS_TIME = 3000;
    private static final int ENDED_DISMISS_TIME = 1000;

    private DoorStationCall call;
    private DoorStationCallFragment callFragment;

    /**
     * One shared runnable so every delayed finish posts the same instance.
     */
    private final Runnable FINISH_ACTIVITY_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private final DoorStationCall.DoorStationCallStateListener callStateListener = new DoorStationCall.DoorStationCallStateListener() {
        @Override
        public void onDoorStationCallStateChanged(DoorStationCall.CallState newState) {
            if (newState == DoorStationCall.CallState.ENDED) {
                endCall(ENDED_DISMISS_TIME);
            } else if (newState == DoorStationCall.CallState.FAILED) {
                endCall(FAILED_DISMISS_TIME);
            }
        }
    };

    /**
     * Creates a pending intent that, when clicked, will open the call activity.
     *
     * @param context      Context to use for the pending intent.
     * @param requestCode  Request code to identify the pending intent.
     * @param dismissRingingNotification Indicates if the ringing notification should be dismissed.
     * @return The pending intent
     */
    public static PendingIntent getNotificationIntent(Context context, int requestCode, boolean dismissRingingNotification) {
        final Intent intent = new Intent(context, DoorStationCallActivity.class);

        // Always launch the activity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(EXTRA_DISMISS_RINGING_NOTIFICATION_KEY, dismissRingingNotification);

        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AxisLog.d("Configuration change detected: " + newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which brings back the call fragment of a recreated activity,
        // and that fragment asks for the call at once.
        call = DoorStationCallManager.getInstance().getCurrentCall();
        super.onCreate(savedInstanceState);

        // Without a current call the screen has nothing to show, so it closes at once.
        if (call == null) {
            AxisLog.i("No ongoing call, ending activity");
            finish();
            return;
        }

        if (getIntent().getBooleanExtra(EXTRA_DISMISS_RINGING_NOTIFICATION_KEY, false)) {
            DoorStationNotificationService.stop(this);
        }

        // Registered before the fragment is created so state changes are not missed; removed in
        // onDestroy.
        call.addListener(callStateListener);

        setContentView(R.layout.activity_setup_base_layout);

        configureWindow();

        createFragment();
    }

    @Override
    protected void onDestroy() {
        if (call != null) {
            call.removeListener(callStateListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // The permission dialog takes the foreground and fires this hint; abandoning then would
        // drop the call mid-answer.
        if (callFragment != null && callFragment.isRequestingRecordAudioPermission()) {
            // The permission dialog triggers a user leave hint; the call is not abandoned then.
            AxisLog.d("onUserLeaveHint triggered by requesting record audio permission, ignoring.");
            return;
        }

        AxisLog.d("Activity going into background because of user choice, abandoning call");
        // Leaving the screen by choice abandons the call.
        DoorStationCallManager.getInstance().abandonCall();
    }

    @Override
    public void onBackPressed() {
        AxisLog.d("Back pressed in activity, abandoning call");
        // Abandons the call before the default back handling finishes the activity.
        DoorStationCallManager.getInstance().abandonCall();
        super.onBackPressed();
    }

    @Override
    public DoorStationCall getCall() {
        return call;
    }

    private void configureWindow() {
        final Window window = getWindow();
        // Turn on these flags to ensure that the screen wakes up and this activity is shown,
        // even if the device is locked.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); // To show over lock screen when locked
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); // To dismiss insecure lock screen
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // To keep screen on
    }

    private void createFragment() {
        // After recreation the fragment already exists and is not added again; the existing
        // instance is reused.
        callFragment = (DoorStationCallFragment) getSupportFragmentManager().findFragmentByTag(
                "DOOR_STATION_CALL_FRAGMENT");
        if (callFragment == null) {
            callFragment = new DoorStationCallFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, callFragment, "DOOR_STATION_CALL_FRAGMENT")
                    .commit();
        }
    }

    /**
     * Notifies the door station resource that the call ended and finishes the activity
     * after a delay.
     *
     * @param delayMillis the delay in milliseconds before the activity is finished.
     */
    private void endCall(int delayMillis) {
        // The finish is delayed so the final state stays visible; the resource is told at once.
        new Handler(Looper.getMainLooper()).postDelayed(FINISH_ACTIVITY_RUNNABLE, delayMillis);
        call.getDoorStationResource().onCallEnded();
    }

    /**
     * onClick event for the unlock button to unlock the door.
     *
     * @param view The view that was clicked
     */
    public void onUnlockDoorClicked(View view) {
        // Throws if callFragment is null.
        callFragment.unlockDoor();
    }
}
