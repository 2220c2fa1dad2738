/*
 * Runs the screen for an incoming door station call. It takes the call from the hosting activity,
 * shows the door station video stream, animates the accept, unlock and action buttons as the call
 * state changes, and pipes microphone audio to the door station once the call is ongoing. Call
 * state callbacks drive both the button animations and the audio setup or teardown. A Bluetooth
 * headset broadcast receiver sets a shared flag that chooses speaker or headset routing for
 * ringing and speech. Lifecycle order matters: onCreate requires a CallProvider activity and takes
 * audio focus, and onCreateView builds the stream and the view model that later callbacks rely on.
 */
package com.dortedex.lib.doorstation;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.dortedex.lib.doorstation.databinding.FragmentDoorStationCallBinding;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.AudioPipeClient;
import com.dortedex.lib.micaudio.exception.AudioException;
import com.dortedex.lib.micaudio.exception.AudioTransmissionException;
import com.dortedex.lib.micaudio.source.CaptureMicAudioClient;
import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.multiview.stream.StreamViewColors;

/**
 * Listens to call state changes, warning clearance from the view model, and audio pipe results,
 * all handled by the methods below.
 */
public class DoorStationCallFragment extends Fragment implements DoorStationCall.DoorStationCallStateListener,
        DoorStationCallViewModel.DoorStationWarningChangedListener, AudioPipeClient.AudioPipeListener {

    public static final String FRAGMENT_TAG = "DOOR_STATION_CALL_FRAGMENT";
    /**
     * Matched in onRequestPermissionsResult; results for any other request code are ignored there.
     */
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 111;
    /**
     * Passed to the stream view as its retry time, so reconnect attempts are spaced one second
     * apart.
     */
    private static final int RETRY_INTERVAL_MILLIS = 1000;

    private FragmentDoorStationCallBinding binding;
    private DoorStationResource doorStationResource;
    private StreamView streamView;
    private DoorStationCallViewModel doorStationCallViewModel;
    /**
     * Bound to the main looper so stream view teardown posted from call state callbacks runs on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AudioManager audioManager;
    private AudioFocusManager audioFocusManager;
    private AudioPipeClient audioPipeClient;
    private DoorStationCall call;
    private CaptureMicAudioClient micAudioClient;
    private DoorStationRingingNotifier doorStationRingingNotifier;
    /**
     * Set by connectBluetooth and cleared by disconnectBluetooth. It is read when ringing starts
     * and when an ongoing or ended call picks speakerphone. It starts false, so the speaker is
     * used until a headset broadcast arrives.
     */
    private boolean hasBluetoothDeviceConnected = false;
    private BiometricsAuthenticator biometricsAuthenticator;
    /**
     * True from the permission request until its result arrives, and exposed through
     * isRequestingRecordAudioPermission.
     */
    private boolean requestingRecordAudioPermission;
    private ViewGroup actionButtons;
    /**
     * Latest visibility requested by the view model, kept so the biometric success callback can
     * apply it after the dialog closes.
     */
    private boolean showActionButton = false;
    /**
     * Captured in onPause and read in onStop to decide whether stopping abandons the call.
     */
    private boolean hasWindowFocusEnteringOnPause;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action) ||
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Defaults to -1 when the extra is absent, which falls through to the switch's
                // default and changes nothing.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A device that is not a headset or handsfree unit is handled like a disconnect,
                // so audio goes back to the speaker.
                if (!BluetoothHandler.INSTANCE.checkIfDeviceIsHeadsetHandsfree(bluetoothDevice)) {
                    disconnectBluetooth();
                    return;
                }

                // Both broadcast actions share one switch. Connected and audio-connected states
                // route to the headset, the two disconnected states route back to the speaker, and
                // any other state, such as connecting, is ignored.
                switch (state) {
                    case BluetoothProfile.STATE_CONNECTED:
                        connectBluetooth();
                        break;
                    case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                        connectBluetooth();
                        break;
                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                    case BluetoothProfile.STATE_DISCONNECTED:
                        disconnectBluetooth();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Runs after the biometric prompt shown when action buttons are revealed on a locked device.
     * On failure it asks the view model to hide the buttons again.
     */
    private BiometricProtectedAction actionButtonBiometricAction = new BiometricProtectedAction() {
        @Override
        public void failed() {
            if (doorStationCallViewModel != null) {
                doorStationCallViewModel.hideActionButton();
            }
        }

        @Override
        public void execute() {
            showActionButtons(showActionButton);
        }
    };

    /**
     * Runs after the prompt for unlocking the door; a failed prompt does nothing, so the door
     * stays locked.
     */
    private BiometricProtectedAction unlockDoorBiometricAction = new BiometricProtectedAction() {
        @Override
        public void failed() {

        }

        @Override
        public void execute() {
            doorStationCallViewModel.unlockDoor();
        }
    };

    private Observable.OnPropertyChangedCallback toggleActionButtonVisibilityObserver = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            showActionButton = ((ObservableBoolean) sender).get();
            // When showing and the helper returns false, a biometric dialog is already up, and the
            // reveal waits for actionButtonBiometricAction.execute. Hiding never asks for
            // authentication.
            if (showActionButton && !skipBiometricAuthenticationDialog(actionButtonBiometricAction)) {
                return;
            }
            showActionButtons(showActionButton);
        }
    };


    /**
     * Fires when the view model signals that accepting the call needs the microphone permission
     * flow.
     */
    private final Observer<Void> micPermissionObserver = new Observer<Void>() {
        @Override
        public void onChanged(@Nullable Void unused) {
            handleMicPermissionRequest();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails fast because onCreate and onCreateView both need the call obtained from the
        // provider.
        if (!(getActivity() instanceof CallProvider)) {
            throw new RuntimeException(DoorStationCallFragment.class.getSimpleName() + " cannot be used" +
                    "by an activity that does not implement " + CallProvider.class.getName());
        }
        Context context = getContext();
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            // Registered on the fragment's context here and unregistered in onDestroy, so the
            // receiver outlives view re-creation.
            context.registerReceiver(receiver, intentFilter);
        }

        this.audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        this.audioFocusManager = new AudioFocusManager(audioManager);
        // Bluetooth SCO is started before any call state is known.
        audioManager.startBluetoothSco();
        doorStationRingingNotifier = new DoorStationRingingNotifier(getActivity());
        call = ((CallProvider) getActivity()).getCall();
        // A refused focus request fails the call through the manager with an analytics identifier,
        // but the rest of setup still runs.
        if (!audioFocusManager.requestFocus()) {
            failCall("audio_focus_request_fail");
        }
        biometricsAuthenticator = new BiometricsAuthenticator(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_door_station_call, container, false);
        View root = this.binding.getRoot();
        this.doorStationResource = call.getDoorStationResource();
        // The stream view is inflated on its own and placed inside the texture view container;
        // init, configure and attached are called in that order before connection info is set.
        this.streamView = (StreamView) inflater.inflate(R.layout.stream, container, false);
        this.binding.doorStationTextureView.addView(streamView);
        streamView.init(getStreamViewColors(), false);
        streamView.configure(doorStationResource.getStreamViewResource());
        streamView.attached();
        streamView.setConnectionInfo(doorStationResource.getConnectionInfo());
        streamView.setRetryTimeMillis(RETRY_INTERVAL_MILLIS);
        // Must follow the binding inflation and the doorStationResource assignment, because it
        // reads both.
        addActionButtons();

        doorStationCallViewModel = new DoorStationCallViewModel(getResources(), call, this);
        binding.setCallViewModel(doorStationCallViewModel);

        // The permission observer is tied to this fragment's lifecycle, while the visibility
        // callback is added directly on the observable.
        doorStationCallViewModel.getRequestMicPermissionData().observe(this, micPermissionObserver);
        doorStationCallViewModel.getIsActionButtonsShown().addOnPropertyChangedCallback(toggleActionButtonVisibilityObserver);
        // Registered only after the view model and stream view exist, because state callbacks use
        // both.
        call.addListener(this);
        // Brings buttons and ringing in line with the call's current state, which may already be
        // past ringing.
        updateButtons();
        updateRingingNotifier();
        return root;
    }

    @Override
    public void onPause() {
        // Records whether the activity still had window focus when pausing. If focus was already
        // gone before the pause, the later stop leaves the call alone.
        hasWindowFocusEnteringOnPause = getActivity().hasWindowFocus();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (hasWindowFocusEnteringOnPause) {
            AxisLog.d("Fragment stopped, abandoning call");
            doorStationRingingNotifier.stop();
            audioFocusManager.abandonFocus();
            // Also stops ringing and releases audio focus before the call manager abandons the
            // call.
            DoorStationCallManager.getInstance().abandonCall();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Removed first so no state callback touches views that are being torn down.
        call.removeListener(this);
        doorStationCallViewModel.cleanup();
        if (streamView != null) {
            // Stream teardown is posted to the main handler rather than run inline.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    streamView.deConfigure();
                    streamView.setVisibility(View.GONE);
                }
            });
        }
        if (audioPipeClient != null) {
            audioPipeClient.stop();
        }
        if (micAudioClient != null) {
            micAudioClient.stop();
        }
        // Puts the audio mode back from in-communication, which the ongoing state set.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onAudioError(AudioException e) {
        // Transmission errors keep the call alive, show a warning and retry; any other audio error
        // fails the call with that error's analytics identifier.
        if (e instanceof AudioTransmissionException) {
            AxisLog.e("AudioTransmit got error: " + e.getMessage());
            // Guarded by isAdded because getString needs the fragment to be attached.
            if (isAdded()) {
                doorStationCallViewModel.updateCallWithDoorStationWarning(
                        new DoorStationCallWarning(DoorStationCallWarningType.AUDIO_TRANSMIT_FAILURE,
                                getString(R.string.door_station_audio_transmission_fail_title),
                                getString(R.string.door_station_audio_transmission_fail_text)));
            }
            // Records the pipe's retry count for analytics before the retry starts another
            // attempt.
            if (audioPipeClient != null) {
                call.getAnalyticsCallInfo()
                        .setAudioTransmissionRetries(audioPipeClient.getNumberOfAudioTransmissionRetries());
            }
            retryAudioTransmission();
        } else {
            AxisLog.e("Call failed due to audio transmission failure caused by: " + e.getMessage());
            failCall(e.getAnalyticsIdentifier());
        }
    }

    @Override
    public void onAudioSetupSuccess() {
        doorStationCallViewModel.onAudioSetupSuccess();
        AxisLog.v("Setup audio transmit done");
    }

    @Override
    public void onDoorStationCallStateChanged(final DoorStationCall.CallState callState) {
        // Button animations touch views, so they are moved onto the UI thread; the ringing and
        // audio work below runs on the calling thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButtons();
            }
        });
        updateRingingNotifier();
        // Switches on the call's current state rather than the callback argument.
        DoorStationCall.CallState currentState = call.getState();
        switch (currentState) {
            case ONGOING:
                // Speakerphone is on only when no headset is connected.
                audioManager.setSpeakerphoneOn(!hasBluetoothDeviceConnected);
                micAudioClient = new CaptureMicAudioClient();
                // The microphone sends dummy data while the door station resource reports a
                // warning; onCallWarningCleared switches this off.
                micAudioClient.setSendDummyData(doorStationResource.getWarning() != null);
                audioPipeClient = new AudioPipeClient();
                audioPipeClient.setUp(micAudioClient, doorStationResource.getAudioSink());
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // Starts with an indeterminate number of retries; results arrive in
                // onAudioSetupSuccess or onAudioError.
                audioPipeClient.startAsync(this, AudioPipeClient.INDETERMINATE_NBR_OF_RETRIES);
                streamView.setAudioOn(true);
                break;
            case ENDED:
            case FAILED:
                AxisLog.d("Call state changed to " + currentState + ", stopping player/audio transmitter");
                // The video stream counter is read before the posted runnable detaches the stream
                // view.
                call.getAnalyticsCallInfo().setAnalyticsVideoStreamCounter(streamView.getVideoStreamCountAnalytics());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        streamView.detached();
                        streamView.setVisibility(View.GONE);
                    }
                });
                if (audioPipeClient != null) {
                    audioPipeClient.stop();
                }
                audioFocusManager.abandonFocus();
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(!hasBluetoothDeviceConnected);
                // SCO is stopped and turned off after the call, whichever route was in use.
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever the grant result, the request is marked handled and the call is accepted.
        if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
            requestingRecordAudioPermission = false;
            doorStationResource.recordAudioPermissionRequestHandled();
            doorStationCallViewModel.acceptCall(getContext());
        }
    }

    @Override
    public void onCallWarningCleared() {
        if (micAudioClient != null) {
            micAudioClient.setSendDummyData(false);
        }
    }

    boolean isRequestingRecordAudioPermission() {
        return requestingRecordAudioPermission;
    }

    private void handleMicPermissionRequest() {
        // The prompt is skipped only when a decision has been recorded and Android reports no
        // rationale is needed. For example, on a first call with no decision yet, permission is
        // requested; after the request is handled and no rationale is shown, the call is accepted
        // directly.
        boolean hasRecordAudioPermissionDecisionBeenMade = doorStationResource.hasRecordAudioPermissionDecisionBeenMade();
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO);

        if (hasRecordAudioPermissionDecisionBeenMade && !shouldShowRequestPermissionRationale) {
            doorStationCallViewModel.acceptCall(getContext());
            return;
        }

        requestingRecordAudioPermission = true;
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
    }

    private void updateButtons() {
        // Any other state, such as RINGING or FAILED, leaves the buttons as they are.
        switch (call.getState()) {
            case ONGOING:
                updateButtonsForOngoingCall();
                break;
            case ENDED:
                updateButtonsForEndedCall();
                break;
            default:
                break;
        }
    }

    private void updateRingingNotifier(){
        // Ringing plays only in RINGING; every other state stops it.
        switch (call.getState()) {
            case RINGING:
                doorStationRingingNotifier.start(hasBluetoothDeviceConnected);
                break;
            default:
                doorStationRingingNotifier.stop();
                break;
        }
    }

    private void updateButtonsForEndedCall() {
        makeButtonUnclickableAndImplode(binding.btnDoorStationAcceptCall);
        makeButtonUnclickableAndImplode(binding.btnDoorStationUnlockDoor);
        makeButtonUnclickableAndImplode(binding.btnDoorStationDismissCall);
        makeButtonUnclickableAndImplode(binding.btnDoorStationShowActionButtons);
        makeButtonUnclickableAndImplode(actionButtons);
    }

    /**
     * The null check covers actionButtons, which is null when the resource supplies none. Every
     * view becomes unclickable, but only visible ones play the implode animation.
     */
    private void makeButtonUnclickableAndImplode(View view) {
        if (view != null) {
            view.setClickable(false);
            if (view.getVisibility() == View.VISIBLE) {
                CallAnimationFactory.getImplodeAnimator(view).start();
            }
        }
    }

    private void updateButtonsForOngoingCall() {
        final View acceptCallButton = binding.btnDoorStationAcceptCall;
        // The accept button implodes first. When that ends, it is replaced by the unlock button,
        // or by the show-action button when action buttons exist. The new button explodes in and
        // becomes clickable only once that animation ends, so taps cannot land mid-animation.
        CallAnimationFactory.getImplodeAnimator(acceptCallButton, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                acceptCallButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final View unlockDoorOrShowActionButton;
                if (actionButtons != null) {
                    unlockDoorOrShowActionButton = binding.btnDoorStationShowActionButtons;
                } else {
                    unlockDoorOrShowActionButton = binding.btnDoorStationUnlockDoor;
                }
                acceptCallButton.setVisibility(View.GONE);
                unlockDoorOrShowActionButton.setVisibility(View.VISIBLE);
                CallAnimationFactory.getExplodeAnimator(unlockDoorOrShowActionButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        unlockDoorOrShowActionButton.setClickable(true);
                    }
                }).start();
            }
        }).start();
    }

    /**
     * Expects actionButtons to be non-null; it is reached only through the view model's
     * action-button visibility.
     */
    private void showActionButtons(boolean isActionButtonShown) {
        ViewPropertyAnimator animator;
        if (isActionButtonShown) {
            actionButtons.setVisibility(View.VISIBLE);
            animator = CallAnimationFactory.getExplodeAnimator(actionButtons, null);
        } else {
            // Visibility is set to GONE only after the implode finishes, so the shrink can be
            // seen.
            animator = CallAnimationFactory.getImplodeAnimator(actionButtons, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    actionButtons.setVisibility(View.GONE);
                }
            });
        }
        animator.start();
    }

    private void failCall(final String identifier) {
        DoorStationCallManager.getInstance().failCall(identifier);
    }

    private void addActionButtons() {
        // Buttons start at scale 0 and GONE, so the first explode grows them from nothing. The
        // container is made visible only when the resource supplies buttons.
        if ((actionButtons = doorStationResource.getActionButtons(getActivity())) != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            actionButtons.setScaleX(0);
            actionButtons.setScaleY(0);
            actionButtons.setVisibility(View.GONE);
            binding.doorStationActionButtonsContainer.setVisibility(View.VISIBLE);
            binding.doorStationActionButtonsContainer.addView(actionButtons, params);
        }
    }

    private StreamViewColors getStreamViewColors() {
        return new StreamViewColors(Color.TRANSPARENT, Color.WHITE, Color.TRANSPARENT, Color.WHITE, Color.TRANSPARENT, 0.5f);
    }

    private void connectBluetooth() {
        hasBluetoothDeviceConnected = true;
        // SCO is started and turned on only when it is not already on, so repeated connect
        // broadcasts do not restart it.
        if (!audioManager.isBluetoothScoOn()) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
        audioManager.setSpeakerphoneOn(false);
        if (call.getState() == DoorStationCall.CallState.RINGING) {
            // During ringing, the ringtone is looked up again so it plays through the headset.
            doorStationRingingNotifier.findRingtoneAndPlayAsync(hasBluetoothDeviceConnected);
        }
        if (call.getState() == DoorStationCall.CallState.ONGOING) {
            // During an ongoing call, a headset connection switches the mode to normal.
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    private void disconnectBluetooth() {
        hasBluetoothDeviceConnected = false;
        // Mirrors connectBluetooth: SCO is stopped only if it was on, and the speaker takes over.
        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
        audioManager.setSpeakerphoneOn(true);
        if (call.getState() == DoorStationCall.CallState.RINGING) {
            doorStationRingingNotifier.findRingtoneAndPlayAsync(hasBluetoothDeviceConnected);
        }
    }

    /**
     * Returns true when the caller should act at once: there is no context, the keyguard service
     * is missing, the device is unlocked, or biometrics are unavailable. It returns false after
     * showing the dialog, and the given action's execute or failed method then decides the
     * outcome.
     */
    private boolean skipBiometricAuthenticationDialog(BiometricProtectedAction biometricAction) {
        Context context = getContext();
        if (context == null) {
            AxisLog.e("getContext returned null");
            return true;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardLocked() &&
                biometricsAuthenticator.isBiometricAuthPossible()) {
            biometricsAuthenticator.showBiometricAuthenticationDialog(
                    getString(R.string.door_station_authenticate), biometricAction);
            return false;
        }
        return true;
    }

    private void retryAudioTransmission() {
        // The stopped microphone client is replaced with a fresh one, and the existing pipe client
        // is reset around it with the same audio sink and listener.
        if (micAudioClient != null) {
            micAudioClient.stop();
            micAudioClient = new CaptureMicAudioClient();
        }
        AxisLog.d("Attempting to restart AudioTransmit");
        audioPipeClient.resetAndStartAudioPipeClient(micAudioClient, doorStationResource.getAudioSink(), this);
    }

    void unlockDoor() {
        // Unlocks immediately when no dialog is needed; otherwise
        // unlockDoorBiometricAction.execute does it after authentication.
        if (skipBiometricAuthenticationDialog(unlockDoorBiometricAction)) {
            doorStationCallViewModel.unlockDoor();
        }
    }

    /**
     * Must be implemented by the hosting activity; onCreate enforces this and takes the call from
     * it.
     */
    public interface CallProvider {
        DoorStationCall getCall();
    }
}
