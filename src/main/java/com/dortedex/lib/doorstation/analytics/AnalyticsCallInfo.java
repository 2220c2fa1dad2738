/*
 * Records the timestamps and outcome of one door station call for analytics and derives ringing
 * and talk durations from them. An instance is created when the call starts. setCallAccepted and
 * setCallEnded fill in times later, and -1 marks a time not yet recorded. The durations are
 * computed on demand from whichever times are present, and mapAnalyticsEvent turns a call event
 * into the reason string passed to setCallEnded.
 */
package com.dortedex.lib.doorstation.analytics;

import com.dortedex.lib.doorstation.DoorStationCallEvent;
import com.dortedex.lib.doorstation.DoorStationCallWarning;
import com.dortedex.lib.doorstation.DoorStationResource;
import com.dortedex.lib.multiview.analytics.AnalyticsVideoStreamCounter;

/**
 * Contains information for logging analytics doorstation call. This class to be used by
 * {@link DoorstationAnalytics}
 */
public class AnalyticsCallInfo {

    /**
     * Marks an unset timestamp; the duration getters also return it when they cannot compute a
     * value.
     */
    private static final long NO_TIMESTAMP = -1L;
    private final long callInitiated;
    private final DoorStationResource doorStationResource;
    private long callAccepted;
    private long callEnded;
    /**
     * Starts as "none". setCallEnded replaces it only while it is still "none", whereas
     * setExplicitFailReason always replaces it.
     */
    private String callEndReason;
    private boolean hasUnlockedDoor;
    private boolean isCallSuccess;
    private int audioTransmissionRetries = 0;
    private AnalyticsVideoStreamCounter analyticsVideoStreamCounter;

    public AnalyticsCallInfo(long callInitiated, DoorStationResource doorStationResource) {
        this.callInitiated = callInitiated;
        this.doorStationResource = doorStationResource;
        this.callAccepted = NO_TIMESTAMP;
        this.callEnded = NO_TIMESTAMP;
        this.callEndReason = "none";
        this.hasUnlockedDoor = false;
        this.isCallSuccess = false;
    }

    public AnalyticsCallInfo(long callInitiated) {
        this(callInitiated, null);
    }

    public long getCallInitiated() {
        return callInitiated;
    }

    public long getCallAccepted() {
        return callAccepted;
    }

    public void setCallAccepted(long callAccepted) {
        this.callAccepted = callAccepted;
    }

    public long getCallEnded() {
        return callEnded;
    }

    public DoorStationResource getDoorStationResource() {
        return doorStationResource;
    }

    /**
     * The end time and success flag are overwritten on every call, so they reflect the last end
     * event, while the reason is kept from the first.
     */
    public void setCallEnded(long callEnded, String doorStationEvent, boolean isSuccessfulCall) {
        this.callEnded = callEnded;
        // There could be multiple call end events, save the first one.
        if (callEndReason.equals("none")) {
            callEndReason = doorStationEvent;
        }
        isCallSuccess = isSuccessfulCall;
    }

    public void setAudioTransmissionRetries(int audioTransmissionRetries) {
        this.audioTransmissionRetries = audioTransmissionRetries;
    }

    public void setAnalyticsVideoStreamCounter(AnalyticsVideoStreamCounter analyticsVideoStreamCounter) {
        this.analyticsVideoStreamCounter = analyticsVideoStreamCounter;
    }

    public int getAudioTransmissionRetries() {
        return audioTransmissionRetries;
    }

    public AnalyticsVideoStreamCounter getAnalyticsVideoStreamCounter() {
        return analyticsVideoStreamCounter;
    }

    /**
     * Ringing ends at acceptance or, for an unanswered call, at its end. For example, initiated
     * 1000 and accepted 4000 gives 3000; not accepted but ended at 9000 gives 8000; neither time
     * set gives -1.
     */
    public long getRingingDuration() {
        final long end;
        if (callAccepted != NO_TIMESTAMP) {
            end = callAccepted;
        } else if (callEnded != NO_TIMESTAMP) {
            end = callEnded;
        } else {
            return NO_TIMESTAMP;
        }
        return end - callInitiated;
    }

    /**
     * For example, accepted at 4000 and ended at 10000 gives 6000; a call that was never accepted
     * or has not ended gives -1.
     */
    public long getCallDuration() {
        if (callAccepted != NO_TIMESTAMP && callEnded != NO_TIMESTAMP) {
            return callEnded - callAccepted;
        } else {
            return NO_TIMESTAMP;
        }
    }

    public String getCallEndReason() {
        return callEndReason;
    }

    public boolean isCallSuccess() {
        return isCallSuccess;
    }

    public boolean hasUnlockedDoor() {
        return hasUnlockedDoor;
    }

    public void pressedUnlockDoor(boolean hasUnlockedDoor) {
        this.hasUnlockedDoor = hasUnlockedDoor;
    }

    /**
     * Overrides any reason saved by setCallEnded, and because the value is no longer "none", later
     * setCallEnded calls keep it.
     */
    public void setExplicitFailReason(String callEndReason) {
        this.callEndReason = callEndReason;
    }

    /**
     * Null when the call info was built without a resource.
     */
    public DoorStationCallWarning getDoorStationWarning() {
        return doorStationResource != null ? doorStationResource.getWarning() : null;
    }

    /**
     * endCallReason must not be null, because a switch on a null enum throws NullPointerException;
     * events without a case map to "unknown".
     */
    public static String mapAnalyticsEvent(DoorStationCallEvent endCallReason) {
        switch (endCallReason) {
            case ACCEPTED_BY_REMOTE:
                return "answered_by_other_device";
            case NO_ANSWER_BY_REMOTE:
                return "user_missed_call";
            case DECLINED_BY_USER:
                return "user_rejected_call";
            case HANG_UP_BY_USER:
                return "user_ended_call";
            case TIMEOUT_REACHED:
                return "user_missed_call_timeout_reached";
            case ABANDON_CALL:
                return "user_abandoned_call";
            default:
                return "unknown";
        }
    }
}
