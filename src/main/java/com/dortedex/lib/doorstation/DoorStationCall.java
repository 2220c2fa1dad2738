package com.dortedex.lib.doorstation;

import com.dortedex.lib.doorstation.analytics.AnalyticsCallInfo;
import com.dortedex.lib.doorstation.analytics.DoorstationAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class represents a call on a door station.
 */
public class DoorStationCall {

    private final DoorStationResource doorStationResource;
    private final long initiatedByRemoteReceivedTime;
    private final AnalyticsCallInfo analytics;

    /**
     * The states that a door station call can be in.
     */
    public enum CallState {
        /**
         * getState derives the state from fields in priority order: failed, ended, connected,
         * incoming, else idle.
         */
        IDLE,
        RINGING,
        ONGOING,
        ENDED,
        FAILED
    }

    public interface DoorStationCallStateListener {
        void onDoorStationCallStateChanged(CallState newState);
    }

    /**
     * Ringing start defaults to construction time.
     */
    private Date ringingStartDate = new Date();
    private Date connectDate;
    private Date endDate;
    private boolean isCallFailed = false;
    private boolean hasIncomingCall = false;

    private final List<DoorStationCallStateListener> listeners = new CopyOnWriteArrayList<>();

    DoorStationCall(DoorStationResource doorStationResource) {
        // Uses the construction time as the moment the remote initiation was received.
        this(doorStationResource, System.currentTimeMillis());
    }

    DoorStationCall(DoorStationResource doorStationResource, boolean isCallFailed, Date ringingStartDate,
                    Date connectDate, Date endDate) {
        // Restores a call from stored dates; no state checks or listener calls happen.
        this(doorStationResource, System.currentTimeMillis());
        this.isCallFailed = isCallFailed;
        this.ringingStartDate = ringingStartDate;
        this.connectDate = connectDate;
        this.endDate = endDate;
    }

    DoorStationCall(DoorStationResource doorStationResource,
                    long initiatedByRemoteReceivedTime) {
        this.doorStationResource = doorStationResource;
        this.initiatedByRemoteReceivedTime = initiatedByRemoteReceivedTime;
        analytics = new AnalyticsCallInfo(initiatedByRemoteReceivedTime, doorStationResource);
    }

    public DoorStationResource getDoorStationResource() {
        return doorStationResource;
    }

    public synchronized CallState getState() {
        if (isCallFailed) {
            AxisLog.d("The call has failed");
            return CallState.FAILED;
        }

        if (endDate != null) {
            AxisLog.d("The call has ended");
            return CallState.ENDED;
        }

        if (connectDate != null) {
            AxisLog.d("The call is ongoing");
            return CallState.ONGOING;
        }

        if (hasIncomingCall) {
            AxisLog.d("The call is ringing");
            return CallState.RINGING;
        }

        AxisLog.d("The call is idle");
        return CallState.IDLE;
    }

    public int getDurationSinceInitiatedByRemoteReceived() {
        // Whole seconds since the remote initiation time.
        return (int) ((System.currentTimeMillis() - initiatedByRemoteReceivedTime) / 1000);
    }

    /**
     * Returns the date that the call was connected or null if the call was never connected.
     */
    public synchronized Date getConnectDate() {
        // Returns a copy so callers cannot change the stored date.
        return connectDate == null ? null : new Date(connectDate.getTime());
    }

    /**
     * Returns the date that the call ended or null if the call has not ended.
     * In order to get the total call duration, the start date (the start call time if
     * connected/answered) should be subtracted from the end date.
     */
    public synchronized Date getEndDate() {
        return endDate == null ? null : new Date(endDate.getTime());
    }

    /**
     * Returns how long the call has been ringing, or was ringing before it was connected or ended.
     *
     * @return duration in seconds.
     */
    public synchronized int getRingingDuration() {
        final Date referenceDate;
        switch (getState()) {
            case RINGING:
                referenceDate = new Date();
                break;
            case ONGOING:
                referenceDate = connectDate;
                break;
            case ENDED:
            case FAILED:
                // Ringing stopped at connect if the call was answered, otherwise at the end.
                referenceDate = connectDate != null ? connectDate : endDate;
                break;
            case IDLE:
            default:
                referenceDate = new Date();
                break;
        }
        final long millis = referenceDate.getTime() - ringingStartDate.getTime();
        return (int) (millis / 1000);
    }

    public synchronized boolean isDisconnected() {
        final DoorStationCall.CallState state = getState();
        return state == DoorStationCall.CallState.ENDED
                || state == DoorStationCall.CallState.FAILED;
    }

    public void addListener(DoorStationCallStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DoorStationCallStateListener listener) {
        listeners.remove(listener);
    }

    AnalyticsCallInfo getAnalyticsCallInfo() {
        return analytics;
    }

    synchronized void incomingCall() {
        // Only an idle call may start ringing; any other state throws.
        if (getState() != CallState.IDLE) {
            throw new IllegalStateException("Invalid state: " + getState());
        }

        hasIncomingCall = true;
        notifyListeners();
    }

    synchronized void connectCall() {
        if (getState() != CallState.RINGING) {
            throw new IllegalStateException("Invalid state: " + getState());
        }

        // Connecting requires ringing; clearing the flag hands the state over to connectDate.
        hasIncomingCall = false;
        analytics.setCallAccepted(System.currentTimeMillis());
        connectDate = new Date();
        notifyListeners();
    }

    synchronized void callEnded(DoorStationCallEvent analyticsEvent) {
        callEnded(AnalyticsCallInfo.mapAnalyticsEvent(analyticsEvent));
    }

    synchronized void callEnded(String failReason) {
        // Only a ringing or ongoing call can end normally.
        if (getState() != CallState.RINGING && getState() != CallState.ONGOING) {
            throw new IllegalStateException("Invalid state: " + getState());
        }

        hasIncomingCall = false;
        endDate = new Date();
        // Listeners see ENDED before the analytics end is recorded and logged.
        notifyListeners();
        analytics.setCallEnded(System.currentTimeMillis(), failReason, true);
        DoorstationAnalyticsManager.getDoorstationAnalytics().logEndCall(analytics);
    }

    public synchronized void setCallFailure(String failureReason) {
        analytics.setExplicitFailReason(failureReason);
    }

    /**
     * Will set the state as FAILED.
     *
     * @param failReason String describing why the call failed.
     *                   For possible values check {@link AnalyticsCallInfo}#mapAnalyticsEvent(DoorStationCallEvent) or
     *                   use direct reference for custom reasons.
     */
    synchronized void callFailed(String failReason) {
        // No state check: failing is allowed from any state, and the failure flag overrides ended
        // in getState.
        isCallFailed = true;
        endDate = new Date();
        hasIncomingCall = false;
        analytics.setCallEnded(System.currentTimeMillis(), failReason, false);
        notifyListeners();
        DoorstationAnalyticsManager.getDoorstationAnalytics().logEndCall(analytics);
    }

    /**
     * Will set the state as FAILED.
     *
     * @param analyticsEvent AnalyticsEvent describing why the call failed.
     */
    synchronized void callFailed(DoorStationCallEvent analyticsEvent) {
        callFailed(AnalyticsCallInfo.mapAnalyticsEvent(analyticsEvent));
    }

    private void notifyListeners() {
        for (DoorStationCallStateListener listener : listeners) {
            // State is read per listener; a listener changing the call makes later listeners see
            // the new state.
            listener.onDoorStationCallStateChanged(getState());
        }
    }
}
