/*
 * Gives ringing feedback for an incoming call based on the ringer mode. Silent mode does nothing.
 * Vibrate mode runs a repeating vibration. Normal mode plays a ringtone and also vibrates if the
 * system "vibrate when ringing" setting is on. On API 26 and later, ringtone requests are skipped.
 * Below that, the ringtone is fetched once asynchronously, cached in the ringtone field, and
 * routed as either voice communication or ringtone audio. stop() cancels any pending fetch and
 * stops both the ringtone and the vibration.
 */
package com.dortedex.lib.doorstation;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import com.dortedex.lib.log.AxisLog;

class DoorStationRingingNotifier {

    /**
     * The setting must read exactly 1 to enable vibration. A missing setting reads as 0, which
     * means no vibration.
     */
    private static final int SYSTEM_SETTING_ENABLED = 1;
    private static final int SYSTEM_SETTING_DOES_NOT_EXIST = 0;
    private static final String SYSTEM_SETTING_SHOULD_VIBRATE_FOR_EVENTS = "vibrate_when_ringing";
    /**
     * The pattern waits 0 ms, vibrates 1000 ms and pauses 1000 ms. With repeat index 0 it loops
     * from the start, giving 1 second on and 1 second off until cancel().
     */
    private static final long[] VIBRATION_PATTERN = {0, 1000, 1000};
    private static final int INFINITE_VIBRATION = 0;

    private final Context context;
    private final RingtoneRetriever ringtoneRetriever;
    private final AudioManager audioManager;
    private final Vibrator vibrator;

    private Ringtone ringtone;
    private boolean retrievingRingtone = false;
    private boolean routeToBluetooth = false;

    DoorStationRingingNotifier(
            Context context,
            AudioManager audioManager,
            Vibrator vibrator,
            RingtoneRetriever ringtoneRetriever) {
        this.context = context;
        this.audioManager = audioManager;
        this.vibrator = vibrator;
        this.ringtoneRetriever = ringtoneRetriever;
    }

    /**
     * Services are looked up from the context. hasVibrator() guards the case where the vibrator is
     * null.
     */
    DoorStationRingingNotifier(Context context) {
        this(context,
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE),
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE),
                new RingtoneRetriever(context));
    }

    void start(boolean routeToBluetooth) {
        // In silent mode neither a ringtone nor vibration starts.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                // Do nothing to respect the silent mode
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                startVibrationPattern();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // Vibration is added in normal mode only when the system setting asks for it.
                findRingtoneAndPlayAsync(routeToBluetooth);

                if (shouldVibrateWhenRinging()) {
                    startVibrationPattern();
                }
                break;
            default:
                AxisLog.w("Unhandled ringer mode: " + audioManager.getRingerMode());
                break;
        }
    }

    void stop() {
        // The pending fetch is cancelled before stopping whatever is already playing or vibrating.
        ringtoneRetriever.cancel();

        if (isRingtoneAvailable()) {
            ringtone.stop();
        }
        if (hasVibrator()) {
            vibrator.cancel();
        }
    }

    void findRingtoneAndPlayAsync(boolean routeToBluetooth) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API >= 26 we use the 'default incoming call ringtone' provided by a special
            // notification channel where we set the ringtone.
            AxisLog.d("Ignoring ringtone request");
            return;
        }

        // The routing flag is stored before the cache check, so a later call with a different flag
        // re-routes the cached ringtone.
        DoorStationRingingNotifier.this.routeToBluetooth = routeToBluetooth;

        // The ringtone has already been retrieved
        if (ringtone != null) {
            // A cached ringtone is re-routed and played again without a new fetch.
            routeRingtoneAudio();
            return;
        }

        // We are already retrieving a ringtone
        if (retrievingRingtone) { return; }

        // The flag prevents a second fetch while one is in progress.
        retrievingRingtone = true;
        ringtoneRetriever.retrieveRingtoneAsync(
                new RingtoneRetriever.RingtoneRetrieverListener() {
                    @Override
                    public void onRingtoneRetrieved(Ringtone retrievedRingtone) {
                        // A null result leaves nothing to route or play.
                        ringtone = retrievedRingtone;
                        if (DoorStationRingingNotifier.this.ringtone != null) {
                            routeRingtoneAudio();
                        }
                    }
                });
    }

    private void startVibrationPattern() {
        if (hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, INFINITE_VIBRATION));
            } else {
                //noinspection deprecation
                vibrator.vibrate(VIBRATION_PATTERN, INFINITE_VIBRATION);
            }
        }
    }

    private boolean hasVibrator() {
        return vibrator != null && vibrator.hasVibrator();
    }

    private boolean shouldVibrateWhenRinging() {
        // Settings.System.getInt returns the given default of 0 when the setting does not exist.
        return SYSTEM_SETTING_ENABLED == Settings.System.getInt(
                context.getContentResolver(),
                SYSTEM_SETTING_SHOULD_VIBRATE_FOR_EVENTS,
                SYSTEM_SETTING_DOES_NOT_EXIST);
    }

    private boolean isRingtoneAvailable() {
        return ringtone != null;
    }

    private void routeRingtoneAudio() {
        if (ringtone == null) {
            return;
        }
        // Any previously playing ringtone is stopped before this one starts.
        ringtoneRetriever.stopPrevious();
        // Bluetooth routing uses communication mode with voice-communication usage. Otherwise the
        // audio uses ringtone mode with notification-ringtone usage.
        if (routeToBluetooth) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build());
        } else {
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build());
        }
        ringtone.play();
    }
}
