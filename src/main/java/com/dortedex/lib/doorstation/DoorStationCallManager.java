/*
 * Keeps at most one door station call for the process and moves it through its states in response
 * to events. Remote events enter through changeCallState, which first drops events from a resource
 * other than the current call's. User actions enter through the package-private methods, which
 * pass no context or resource. Every path ends in stateTransition, which runs while holding
 * currentStateLock and creates, connects, ends or fails the DoorStationCall. The manager registers
 * as listener on each call it creates, so the call's state changes come back here to start or stop
 * the ringing timer and to stop the ringing notification service.
 */
package com.dortedex.lib.doorstation;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.dortedex.lib.doorstation.analytics.AnalyticsCallInfo;
import com.dortedex.lib.doorstation.analytics.DoorstationAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.ContextProvider;

import java.util.Objects;

/**
 * Each DoorStationCall created here gets this manager as its listener, and the manager detaches
 * itself when it clears currentCall.
 */
public class DoorStationCallManager implements DoorStationCall.DoorStationCallStateListener {

    /**
     * 80_000 ms is 80 seconds. This is the starting value of ringingTimeout, which both the
     * ringing timer and the notification service's notification timeout read.
     */
    private final static int CALL_TIMEOUT_MILLIS = 80_000;

    /**
     * Every read and write of currentCall happens while holding this lock. Java monitors are
     * reentrant, so changeCallState holding it and then transitionTo taking it again on the same
     * thread does not block.
     */
    private final Object currentStateLock = new Object();

    private DoorStationRingingTimer doorStationRingingTimer = new DoorStationRingingTimer();
    private int ringingTimeout = CALL_TIMEOUT_MILLIS;

    private DoorStationCall currentCall;

    /**
     * Only the singleton holder uses this constructor. The package-private one below starts the
     * manager with a given call already in place.
     */
    private DoorStationCallManager() { }

    DoorStationCallManager(DoorStationCall call) {
        this.currentCall = call;
    }

    public static DoorStationCallManager getInstance() {
        return DoorStationCallManagerSingleton.INSTANCE;
    }

    /**
     * Changes the call state, based on the supplied event.
     * @param context required for phoneCallOngoing.
     * @param resource which has initiated the call.
     * @param event that triggered the call.
     * @return true if the state could be changed, false otherwise.
     */
    public boolean changeCallState(Context context,
                                   DoorStationResource resource,
                                   DoorStationCallEvent event) {
        synchronized (currentStateLock) {
            AxisLog.d(String.format("Received event: %s", event.name()));
            // The check passes when there is no current call or the resource is null. Only a
            // non-matching id stops the event here.
            if (differentResourceInCurrentCall(resource)) {
                AxisLog.d("Event sender ID (" + resource.getId() + ")"
                        + " is different than for ongoing call, event is ignored");
                return false;
            }

            // The boolean comes straight from stateTransition, so it is false only in the two
            // cases where stateTransition refuses an event.
            return transitionTo(context, event, resource);
        }
    }

    /**
     * Indicate if there's a door station call.
     * @return true if there's a door station call.
     */
    public boolean hasCall() {
        synchronized (currentStateLock) {
            return currentCall != null;
        }
    }

    /**
     * These user-side triggers pass a null context and resource. Only INITIATED_BY_REMOTE reads
     * them, and none of these triggers goes through the resource id check in changeCallState.
     */
    void failCall() {
        transitionTo(null, DoorStationCallEvent.FAILED, null);
    }

    void failCall(String failure) {
        // The failure text is stored on the call before FAILED is processed, so it is in place
        // when callFailed runs. The notification service calls this right after stateTransition
        // has assigned currentCall for a new call.
        currentCall.setCallFailure(failure);
        transitionTo(null, DoorStationCallEvent.FAILED, null);
    }

    void answerCall() {
        AxisLog.i("User answered call");
        transitionTo(null, DoorStationCallEvent.ANSWERED_BY_USER, null);
    }

    void declineCall() {
        AxisLog.i("User declined call");
        transitionTo(null, DoorStationCallEvent.DECLINED_BY_USER, null);
    }

    void hangUpCall() {
        AxisLog.i("User hung up call");
        transitionTo(null, DoorStationCallEvent.HANG_UP_BY_USER, null);
    }

    void abandonCall() {
        AxisLog.i("User abandoned call");
        transitionTo(null, DoorStationCallEvent.ABANDON_CALL, null);
    }

    void timeoutCall() {
        transitionTo(null, DoorStationCallEvent.TIMEOUT_REACHED, null);
    }

    /**
     * Get the current ringing timeout setting.
     * @return the current ringing timeout in milliseconds after which the call will
     * be forcefully ended, if not answered.
     */
    public int getRingingTimeout() {
        // Read and written without currentStateLock.
        return ringingTimeout;
    }

    /**
     * Set the ringing timeout. The timeout is applied when the call
     * becomes RINGING.
     * @param millis when the call will be force ended, if still ringing
     */
    public void setRingingTimeout(int millis) {
        this.ringingTimeout = millis;
    }

    DoorStationCall getCurrentCall() {
        synchronized (currentStateLock) {
            return currentCall;
        }
    }

    private boolean transitionTo(Context context,
                                 DoorStationCallEvent stateEvent,
                                 DoorStationResource resource) {
        synchronized (currentStateLock) {
            return stateTransition(context, stateEvent, resource);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private boolean stateTransition(
            Context context, DoorStationCallEvent stateEvent, DoorStationResource resource) {
        // Every event returns true, even one that is ignored, except two cases. Those are an
        // initiation refused because a phone call is ongoing, and ACCEPTED_BY_REMOTE outside
        // RINGING. For example, a second INITIATED_BY_REMOTE while a call exists is only logged
        // and still returns true.
        switch (stateEvent) {
            case INITIATED_BY_REMOTE:
                if (currentCall == null) {
                    Objects.requireNonNull(context, "context is required for initiating call");

                    // An ongoing phone call prevents the door call, so no DoorStationCall is
                    // created and currentCall stays null.
                    if (phoneCallOngoing(context, resource)) { return false; }

                    // The listener is added before incomingCall(), so the manager sees the first
                    // state change and can start the ringing timer.
                    currentCall = new DoorStationCall(resource);
                    currentCall.addListener(this);
                    currentCall.incomingCall();

                    // On API 26 and later the call is presented through the foreground
                    // notification service. Earlier versions start the call activity directly, and
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        DoorStationNotificationService.start(context, resource);
                    } else {
                        Intent callIntent = new Intent(context, DoorStationCallActivity.class);
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(callIntent);
                    }
                } else {
                    AxisLog.w("Trying to initiate call when we already have one!");
                }
                break;
            case ANSWERED_BY_USER:
                // An answer for a call that is already ONGOING is ignored.
                if (currentCall != null && currentCall.getState() != DoorStationCall.CallState.ONGOING) {
                    currentCall.connectCall();
                }
                break;
            case ACCEPTED_BY_REMOTE:
                // If the call is RINGING, this case has no break and falls into
                // NO_ANSWER_BY_REMOTE, whose RINGING check then ends the call. In any other state
                // it returns false before reaching that check.
                if (currentCall != null && currentCall.getState() != DoorStationCall.CallState.RINGING) {
                    AxisLog.d("The call was accepted by remote but not ringing so we don't " +
                            "end the call. It's up to audio transmission to end/fail the call.");
                    return false;
                }
            case NO_ANSWER_BY_REMOTE:
                if (currentCall != null && currentCall.getState() == DoorStationCall.CallState.RINGING) {
                    endCall(stateEvent);
                }
                break;
            // These four events end the call from any state, and endCall does nothing when there
            // is no call.
            case TIMEOUT_REACHED:
            case ABANDON_CALL:
            case DECLINED_BY_USER:
            case HANG_UP_BY_USER:
                endCall(stateEvent);
                break;
            case FAILED:
                // This works like endCall but reports callFailed. The listener is removed before
                // currentCall is cleared, so the dropped call no longer reports back here.
                if (currentCall != null) {
                    currentCall.callFailed(stateEvent);
                    currentCall.removeListener(this);
                    currentCall = null;
                }
                break;
        }

        return true;
    }

    /**
     * Runs under currentStateLock on whatever thread the call reports its state from.
     */
    @Override
    public void onDoorStationCallStateChanged(DoorStationCall.CallState state) {
        // The decision is based on currentCall.getState(), not on the state argument.
        synchronized (currentStateLock) {
            // A callback that arrives after currentCall was cleared is logged and ignored.
            if (currentCall == null) {
                AxisLog.e("CurrentCall is null when it shouldn't be! debug!");
                return;
            }

            // Each callback seen while RINGING starts the timer with the current ringingTimeout.
            // Any other state stops the timer and the ringing notification service, and the
            // service's stop returns early when it is not running.
            if (currentCall.getState() == DoorStationCall.CallState.RINGING) {
                doorStationRingingTimer.start(ringingTimeout);
            }

            if (currentCall.getState() != DoorStationCall.CallState.RINGING) {
                doorStationRingingTimer.stop();
                DoorStationNotificationService.stop(ContextProvider.context);
            }
        }
    }

    private boolean differentResourceInCurrentCall(DoorStationResource resource) {
        if (getCurrentCall() == null || resource == null) {
            return false;
        }

        // TextUtils.equals treats two null ids as equal, so they count as the same resource.
        return !TextUtils.equals(resource.getId(), currentCall.getDoorStationResource().getId());
    }

    private boolean phoneCallOngoing(Context context, DoorStationResource resource) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both MODE_IN_CALL and MODE_RINGTONE count as a phone call, and a null AudioManager
        // counts as none. A refused call is recorded in analytics as ended with reason
        // "phone_call_ongoing", using the current time for both start and end.
        if (manager != null
                && (manager.getMode() == AudioManager.MODE_IN_CALL
                || manager.getMode() == AudioManager.MODE_RINGTONE)) {
            AxisLog.d("A phone call is ongoing, ignore doorstation initiation");
            AnalyticsCallInfo call = new AnalyticsCallInfo(System.currentTimeMillis(), resource);
            call.setCallEnded(System.currentTimeMillis(), "phone_call_ongoing", false);
            DoorstationAnalyticsManager.getDoorstationAnalytics().logEndCall(call);
            return true;
        }
        return false;
    }

    private void endCall(DoorStationCallEvent stateEvent) {
        // This does nothing when there is no call, so repeated end events after the first have no
        // effect.
        if (currentCall != null) {
            AxisLog.d("Ending call: " + stateEvent.toString());
            currentCall.callEnded(stateEvent);
            currentCall.removeListener(this);
            currentCall = null;
        }
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that happen exactly once.
     */
    private static final class DoorStationCallManagerSingleton {
        static final DoorStationCallManager INSTANCE = new DoorStationCallManager();
    }
}
