package com.dortedex.lib.doorstation;

import android.os.Handler;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class provides data binding for the call duration when the call is ongoing.
 * The call duration is updated once per second when a call is ongoing.
 */
class CallDurationProvider extends BaseObservable implements DoorStationCall.DoorStationCallStateListener {

    /**
     * Tick period in milliseconds; the duration shown is whole seconds, so one refresh per second
     * is enough.
     */
    private static final int ONGOING_CALL_UPDATE_PERIOD = 1000;

    /**
     * Created on the constructing thread's looper, so notifications run there rather than on the
     * Timer thread.
     */
    private final Handler timerHandler = new Handler();
    private final DoorStationCall call;
    private final Runnable notifyChangeRunnable = new Runnable() {
        @Override
        public void run() {
            notifyPropertyChanged(BR.callDuration);
        }
    };

    private Timer ongoingCallTimer;

    public CallDurationProvider(DoorStationCall doorStationCall) {
        call = doorStationCall;
        call.addListener(this);
        // Syncs the timer with a call that may already be ongoing when this object is built.
        updateFromCallState();
    }

    @Bindable
    int getCallDuration() {

        // Zero until the call is connected.
        final Date connectDate = call.getConnectDate();
        if (connectDate == null) {
            return 0;
        }
        final Date endDate = call.getEndDate();
        // An ended call shows a frozen duration; an ongoing one counts up to now.
        final Date referenceDate = endDate == null ? new Date() : endDate;

        final long millis = referenceDate.getTime() - connectDate.getTime();
        // Truncates to whole seconds, e.g. 2999 ms gives 2.
        return (int) (millis / 1000);
    }

    /**
     * Cleans up the object, should be called when the object is no longer needed.
     */
    public void cleanup() {
        cancelOngoingTimer();
        // Without cleanup the call keeps a reference to this listener and its timer keeps posting.
        call.removeListener(this);
    }

    private void updateFromCallState() {
        if (call.getState() == DoorStationCall.CallState.ONGOING) {
            startTimer();
        } else {
            cancelOngoingTimer();
        }
        // Since current time and start time might change, notify change for good measure.
        notifyChangeRunnable.run();
    }

    private void startTimer() {
        // Cancels any earlier timer so repeated ONGOING notifications never stack timers.
        cancelOngoingTimer();
        ongoingCallTimer = new Timer();
        ongoingCallTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Posts to the handler so the binding change is raised on its looper thread.
                timerHandler.post(notifyChangeRunnable);
            }
        }, 0, ONGOING_CALL_UPDATE_PERIOD);
    }

    /**
     * The field is not nulled, so cancelling twice is harmless.
     */
    private void cancelOngoingTimer() {
        if (ongoingCallTimer != null) {
            ongoingCallTimer.cancel();
        }
    }

    @Override
    public void onDoorStationCallStateChanged(DoorStationCall.CallState newState) {
        updateFromCallState();
    }
}
