/*
 * Data-binding model for the call screen, tied to one DoorStationCall and the warning held by its
 * resource. Changes from CallDurationProvider re-notify the duration, status and
 * warning-visibility properties. The call's own state callback refreshes the status text. Button
 * clicks route into the DoorStationCallManager singleton. A missing microphone permission is
 * signalled through requestMicPermissionData instead of answering. Warnings are set, cleared or
 * auto-cleared after a short countdown, and each change notifies the three warning properties.
 * cleanup() detaches the model from the duration provider and the call.
 */
package com.dortedex.lib.doorstation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MutableLiveData;

public class DoorStationCallViewModel extends BaseObservable
        implements DoorStationCall.DoorStationCallStateListener {

    /**
     * The countdown runs for 2000 ms with 1000 ms ticks. Only onFinish does anything, so the
     * warning clears about 2 seconds after the timer starts.
     */
    private final static int CLEAR_WARNING_COUNTDOWN_MILLIS = 2_000;
    private final static int CLEAR_WARNING_INTERVAL_MILLIS = 1_000;

    private final MutableLiveData<Void> requestMicPermissionData = new MutableLiveData<>();
    private final DoorStationCall call;
    private final CallDurationProvider callDurationProvider;
    private final Resources resources;

    private DoorStationWarningChangedListener warningChangedListener;

    /**
     * Each duration change can affect all three properties, because the status text embeds the
     * duration and warning visibility depends on the call state.
     */
    private final Observable.OnPropertyChangedCallback changeListener =
            new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    notifyPropertyChanged(BR.ongoingCallDurationString);
                    notifyPropertyChanged(BR.statusText);
                    notifyPropertyChanged(BR.isWarningVisible);
                }
            };

    private CountDownTimer clearWarningTimer = new CountDownTimer(
            CLEAR_WARNING_COUNTDOWN_MILLIS, CLEAR_WARNING_INTERVAL_MILLIS) {
        @Override
        public void onFinish() {
            clearDoorStationWarning();
        }

        @Override
        public void onTick(long millisUntilFinished) { }
    };

    /**
     * Public so a layout can bind to it. The same instance is given to UnlockDoorResource, whose
     * updates to it reach the view.
     */
    public ObservableBoolean isDoorLocked = new ObservableBoolean(true);
    private ObservableBoolean isActionButtonsShown = new ObservableBoolean(false);
    private final UnlockDoorResource unlockDoorResource;

    public DoorStationCallViewModel(
            Resources resources,
            DoorStationCall call,
            DoorStationWarningChangedListener callWarningListener) {
        this.call = call;
        this.resources = resources;
        this.warningChangedListener = callWarningListener;
        this.unlockDoorResource = new UnlockDoorResource(isDoorLocked);
        this.callDurationProvider = new CallDurationProvider(call);

        callDurationProvider.addOnPropertyChangedCallback(changeListener);
    }

    /**
     * After this runs, warningChangedListener is null.
     */
    void cleanup() {
        callDurationProvider.cleanup();
        call.removeListener(this);
        warningChangedListener = null;
    }

    @Bindable
    public String getCallerName() {
        return call.getDoorStationResource().getStreamViewResource().getStreamInfo().getName();
    }

    @Bindable
    public String getOngoingCallDurationString() {
        // formatElapsedTime reads its argument as seconds, so 75 gives "01:15" and 3725 gives
        // "1:02:05".
        return DateUtils.formatElapsedTime(callDurationProvider.getCallDuration());
    }

    @Bindable
    public String getStatusText() {
        // Any state other than these four shows an empty string.
        switch (call.getState()) {
            case RINGING:
                return resources.getString(R.string.door_station_call_status_incoming);
            case ONGOING:
                return resources.getString(
                        R.string.door_station_call_status_ongoing, getOngoingCallDurationString());
            case ENDED:
                return resources.getString(R.string.door_station_call_status_ended);
            case FAILED:
                return resources.getString(R.string.door_station_call_status_failed);
            default:
                return "";
        }
    }

    @Bindable
    public boolean getIsWarningVisible() {
        // The warning shows only while ONGOING, so a warning set during RINGING stays hidden until
        // the call is answered.
        return call.getDoorStationResource().getWarning() != null
                && call.getState() == DoorStationCall.CallState.ONGOING;
    }

    @Bindable
    public String getWarningTitle() {
        DoorStationCallWarning warning = call.getDoorStationResource().getWarning();
        return warning != null
                ? warning.getDisplayTitle() : null;
    }

    @Bindable
    public String getWarningText() {
        DoorStationCallWarning warning = call.getDoorStationResource().getWarning();
        return warning != null
                ? warning.getDisplayText() : null;
    }

    @Bindable
    public boolean isActionButtonsShown() {
        return isActionButtonsShown.get();
    }

    public ObservableBoolean getIsActionButtonsShown() {
        return isActionButtonsShown;
    }

    /**
     * Hides the action buttons.
     */
    public void hideActionButton() {
        isActionButtonsShown.set(false);
        notifyPropertyChanged(BR.actionButtonsShown);
    }

    public void onAcceptCallClicked(View view) {
        // If having the NO_AUDIO_TRANSMIT_PERMISSION we want to answer the call without asking
        // for permission, since it doesn't matter.
        boolean hasWarning = hasWarning(DoorStationCallWarningType.NO_AUDIO_TRANSMIT_PERMISSION);
        // The permission request is skipped when a NO_AUDIO_TRANSMIT_PERMISSION warning is already
        // present, and the call is answered at once.
        if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED && !hasWarning) {
            // The posted value carries no data, so observers react to the emission itself.
            // postValue can be called from any thread and delivers on the main thread.
            requestMicPermissionData.postValue(null);
        } else {
            acceptCall(view.getContext());
        }
    }

    public void onDismissCallClicked(View view) {
        // A click in ENDED, FAILED or any other state does nothing.
        switch (call.getState()) {
            case RINGING:
                DoorStationCallManager.getInstance().declineCall();
                break;
            case ONGOING:
                DoorStationCallManager.getInstance().hangUpCall();
                break;
        }
    }

    public void updateCallWithDoorStationWarning(DoorStationCallWarning warning) {
        // This replaces the resource's single warning and then refreshes the three properties that
        // derive from it.
        call.getDoorStationResource().setWarning(warning);
        notifyPropertyChanged(BR.isWarningVisible);
        notifyPropertyChanged(BR.warningText);
        notifyPropertyChanged(BR.warningTitle);
    }

    public DoorStationCallWarning getDoorStationWarning() {
        return call.getDoorStationResource().getWarning();
    }

    public void clearDoorStationWarning() {
        call.getDoorStationResource().clearWarnings();
        notifyPropertyChanged(BR.isWarningVisible);
        notifyPropertyChanged(BR.warningText);
        notifyPropertyChanged(BR.warningTitle);
    }

    public void onAudioSetupSuccess() {
        DoorStationCallWarning warning = getDoorStationWarning();
        // Only an AUDIO_TRANSMIT_FAILURE warning is auto-cleared after audio setup succeeds; other
        // warnings stay.
        if (warning != null && warning.getWarningType()
                == DoorStationCallWarningType.AUDIO_TRANSMIT_FAILURE) {
            startClearWarningTimer();
        }
    }

    @Override
    public void onDoorStationCallStateChanged(DoorStationCall.CallState state) {
        notifyPropertyChanged(BR.statusText);
    }

    public void onToggleActionButtonsVisibilityClicked(View view) {
        isActionButtonsShown.set(!isActionButtonsShown.get());
        notifyPropertyChanged(BR.actionButtonsShown);
    }

    MutableLiveData<Void> getRequestMicPermissionData() {
        return requestMicPermissionData;
    }

    void acceptCall(Context context) {
        // This checks for NO_MIC_PERMISSION, not the NO_AUDIO_TRANSMIT_PERMISSION type that
        // onAcceptCallClicked checks.
        boolean hasWarning = hasWarning(DoorStationCallWarningType.NO_MIC_PERMISSION);
        boolean doesHaveAudioPermission = ContextCompat.checkSelfPermission(
                context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        // The mic warning is cleared only when permission is now granted. The call is answered in
        // every case.
        if (doesHaveAudioPermission && hasWarning) {
            // Clear mic warning since it has now been handled
            clearDoorStationWarning();
            warningChangedListener.onCallWarningCleared();
        }

        DoorStationCallManager.getInstance().answerCall();
    }

    void unlockDoor() {
        // Records in the call's analytics that the unlock button was pressed.
        call.getDoorStationResource().unlockDoor(unlockDoorResource);
        call.getAnalyticsCallInfo().pressedUnlockDoor(true);
    }

    private boolean hasWarning(DoorStationCallWarningType type) {
        // The resource holds at most one warning, so only its type is compared.
        DoorStationCallWarning warning = call.getDoorStationResource().getWarning();
        if (warning == null) {
            return false;
        }
        return warning.getWarningType() == type ? true : false;
    }

    private void startClearWarningTimer() {
        // Cancelling before starting restarts the 2-second window. Repeated audio successes
        // therefore move the clearing to 2 seconds after the last one.
        clearWarningTimer.cancel();
        clearWarningTimer.start();
    }

    interface DoorStationWarningChangedListener {
        void onCallWarningCleared();
    }
}
