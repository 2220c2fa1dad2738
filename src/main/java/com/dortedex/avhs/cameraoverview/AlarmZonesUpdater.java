/*
 * Tracks which alarm zones of a site have an arm-setting change in flight or have failed, and runs
 * the backend calls that change or reload them. Each operation marks zones as updating and
 * notifies observers. It then chains an update followed by a re-read of zones, or only a read, on
 * the site client. In the continuation it clears the updating marks, records failures, copies the
 * fresh zones into the Site and notifies observers again with an ErrorEvent. All operations share
 * one cancellation source created on demand, so cancel reaches every chain started since the last
 * cancel.
 */
package com.dortedex.avhs.cameraoverview;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.analytics.AnalyticsIdentifier;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.clients.async.SiteAsyncClient;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.Site;
import com.dortedex.lib.log.AxisLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Set;

/**
 * A class for modifying and refreshing site status via the backend.
 *
 * updateArmSettingAsync, updateSiteArmSettingAsync and refreshSiteArmSettingAsync notify Observers
 * when the update starts and again when it has finished.
 */
public class AlarmZonesUpdater extends Observable {

    /**
     * Ids of zones whose update or refresh is in flight. Callers query it through
     * isAlarmZoneUpdating and isAnyAlarmZoneUpdating.
     */
    private final Set<String> alarmZonesUpdating;
    /**
     * Ids of zones whose last attempt failed. It is cleared at the start of each site-wide
     * operation and by resetFailedAlarmZones.
     */
    private final Set<String> alarmZonesUpdateFailed;
    /**
     * Shared by all pending operations. It is null before the first operation and again after
     * cancel.
     */
    private CancellationTokenSource cts;
    private final SiteAsyncClient siteAsyncClient;

    AlarmZonesUpdater(SiteAsyncClient siteAsyncClient) {
        this.siteAsyncClient = siteAsyncClient;
        alarmZonesUpdating = Collections.synchronizedSet(new HashSet<String>());
        alarmZonesUpdateFailed = Collections.synchronizedSet(new HashSet<String>());
    }

    AlarmZonesUpdater() {
        this(new SiteAsyncClient());
    }

    boolean isAnyAlarmZoneUpdating() {
        return !alarmZonesUpdating.isEmpty();
    }

    boolean isAlarmZoneUpdating(String alarmZoneId) {
        return alarmZonesUpdating.contains(alarmZoneId);
    }

    boolean hasAlarmZoneFailedToUpdate(String alarmZoneId) {
        return alarmZonesUpdateFailed.contains(alarmZoneId);
    }

    void resetFailedAlarmZones() {
        alarmZonesUpdateFailed.clear();
    }

    void updateArmSettingAsync(final Site site, final String alarmZoneId, final AlarmZone.ArmSetting armSetting) {
        // The zone's old failure mark is cleared and its updating mark set before the first
        // notification, so observers already see it as busy. Failure marks of other zones stay as
        // they are, unlike in the site-wide operations.
        setAlarmZoneFailedToUpdate(alarmZoneId, false);
        setAlarmZoneUpdating(alarmZoneId, true);
        setChangedAndNotifyObservers(ErrorEvent.NO_ERROR);

        final CancellationToken token = getCancellationToken();
        // The update returns no zones, so on success the zone is read back. onSuccessTask skips
        // that read when the update faulted or was cancelled and passes that outcome on to
        // continueWith.
        siteAsyncClient.updateArmSetting(alarmZoneId, armSetting, token)
                .onSuccessTask(new Continuation<Void, Task<List<AlarmZone>>>() {
                    @Override
                    public Task<List<AlarmZone>> then(Task<Void> task) {
                        return siteAsyncClient.retrieveAlarmZone(alarmZoneId, token);
                    }
                })
                .continueWith(new Continuation<List<AlarmZone>, Void>() {
                    @Override
                    public Void then(Task<List<AlarmZone>> task) {
                        // The updating mark is removed whatever the outcome, before observers are
                        // notified.
                        setAlarmZoneUpdating(alarmZoneId, false);

                        ErrorEvent err = ErrorEvent.NO_ERROR;
                        // Cancellation gives CANCELLED with no analytics and no failure mark, so
                        // the zone ends neither busy nor failed.
                        if (task.isCancelled()) {
                            err = ErrorEvent.CANCELLED;
                        } else if (task.isFaulted()) {
                            // For example, an ApiError of CONNECTIVITY_ERROR becomes
                            // ErrorEvent.CONNECTIVITY_ERROR. Any value not listed in
                            // getEventFromApiError becomes UPDATE_FAILED.
                            ApiError apiError = ApiError.logAndGetSuitableApiError(task.getError());
                            err = getEventFromApiError(apiError);
                            AnalyticsAPI.INSTANCE.logArmDisarmFailed(false, armSetting, err);
                            setAlarmZoneFailedToUpdate(alarmZoneId, true);
                        } else {
                            AnalyticsAPI.INSTANCE.logArmDisarmSuccess(false, armSetting);
                            // An empty retrieve result leaves the site's zones as they are.
                            if (!task.getResult().isEmpty()) site.updateAlarmZone(task.getResult().get(0));
                        }

                        setChangedAndNotifyObservers(err);
                        return null;
                    }
                });
    }

    // region Site arm

    void updateSiteArmSettingAsync(final Site site, final AlarmZone.ArmSetting armSetting) {
        // Site-wide: all old failure marks are dropped, and every zone the site currently lists
        // replaces the content of the updating set.
        alarmZonesUpdateFailed.clear();
        addAllAlarmZonesToSet(site, alarmZonesUpdating);

        setChangedAndNotifyObservers(ErrorEvent.NO_ERROR);

        final CancellationToken token = getCancellationToken();
        // The same updateArmSetting call is given the site id instead of a zone id, and on success
        // all of the site's zones are read back.
        siteAsyncClient.updateArmSetting(site.getSiteId(), armSetting, token)
                .onSuccessTask(new Continuation<Void, Task<List<AlarmZone>>>() {
                    @Override
                    public Task<List<AlarmZone>> then(Task<Void> task) {
                        return siteAsyncClient.retrieveAlarmZones(site.getSiteId(), token);
                    }
                })
                .continueWith(new Continuation<List<AlarmZone>, Void>() {
                    @Override
                    public Void then(Task<List<AlarmZone>> task) {
                        // The whole set is cleared, including marks added by any single-zone
                        // update that is still running.
                        alarmZonesUpdating.clear();
                        ErrorEvent err = ErrorEvent.NO_ERROR;
                        if (task.isCancelled()) {
                            err = ErrorEvent.CANCELLED;
                        } else if (task.isFaulted()) {
                            ApiError apiError = ApiError.logAndGetSuitableApiError(task.getError());
                            err = getEventFromApiError(apiError);
                            AnalyticsAPI.INSTANCE.logArmDisarmFailed(true, armSetting, err);
                            // Every zone the Site currently lists is marked failed, since the
                            // failure gives no per-zone result.
                            addAllAlarmZonesToSet(site, alarmZonesUpdateFailed);
                        } else {
                            AnalyticsAPI.INSTANCE.logArmDisarmSuccess(true, armSetting);
                            // Replaces the site's zones with the list just read.
                            site.updateAlarmZones(task.getResult());
                        }

                        setChangedAndNotifyObservers(err);
                        return null;
                    }
                });
    }

    /**
     * Reloads all zones without changing them. Marking and notifying work as in the site-wide
     * update, but no arm/disarm analytics are logged.
     */
    void refreshSiteArmSettingAsync(final Site site) {
        alarmZonesUpdateFailed.clear();
        addAllAlarmZonesToSet(site, alarmZonesUpdating);
        setChangedAndNotifyObservers(ErrorEvent.NO_ERROR);

        CancellationToken cancellationToken = getCancellationToken();
        siteAsyncClient.retrieveAlarmZones(site.getSiteId(), cancellationToken)
                .continueWith(new Continuation<List<AlarmZone>, Void>() {

                    @Override
                    public Void then(Task<List<AlarmZone>> task) {
                        alarmZonesUpdating.clear();
                        ErrorEvent err = ErrorEvent.NO_ERROR;
                        if (task.isCancelled()) {
                            err = ErrorEvent.CANCELLED;
                        } else if (task.isFaulted()) {
                            ApiError apiError = ApiError.logAndGetSuitableApiError(task.getError());
                            err = getEventFromApiError(apiError);
                            addAllAlarmZonesToSet(site, alarmZonesUpdateFailed);
                        } else {
                            site.updateAlarmZones(task.getResult());
                        }

                        setChangedAndNotifyObservers(err);
                        return null;
                    }
                });
    }

    /**
     * Synchronized together with getCancellationToken, so the create-if-null there and the
     * cancel-and-clear here never interleave on cts. Operations started after this get a new
     * source and are not affected by this cancel.
     */
    synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    // endregion

    private ErrorEvent getEventFromApiError(ApiError error) {
        // NOT_AUTHENTICATED, CONNECTIVITY_ERROR and CANCELLED map to events of the same name, and
        // every other ApiError becomes UPDATE_FAILED.
        switch (error) {
            case NOT_AUTHENTICATED:
                return ErrorEvent.NOT_AUTHENTICATED;
            case CONNECTIVITY_ERROR:
                return ErrorEvent.CONNECTIVITY_ERROR;
            case CANCELLED:
                return ErrorEvent.CANCELLED;
            default:
                return ErrorEvent.UPDATE_FAILED;
        }
    }

    private void setAlarmZoneUpdating(String alarmZoneId, boolean updating) {
        addOrRemoveFromSet(alarmZonesUpdating, alarmZoneId, updating);
    }

    private void setAlarmZoneFailedToUpdate(String alarmZoneId, boolean failed) {
        addOrRemoveFromSet(alarmZonesUpdateFailed, alarmZoneId, failed);
    }

    /**
     * The target set is cleared first, so afterwards it holds exactly the site's current zone ids.
     */
    private void addAllAlarmZonesToSet(Site site, final Set<String> set) {
        set.clear();
        for (AlarmZone zone : site.getAlarmZones()) {
            set.add(zone.getAlarmZoneId());
        }
    }

    private <T> void addOrRemoveFromSet(Set<T> set, T element, boolean value) {
        if (value) {
            set.add(element);
        } else {
            set.remove(element);
        }
    }

    /**
     * Creates the shared source lazily, so every operation started before a cancel gets a token
     * from the same source.
     */
    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }

        return cts.getToken();
    }

    // Marks this object as changed and notifies the observers with the event
    private void setChangedAndNotifyObservers(ErrorEvent event) {
        // java.util.Observable.notifyObservers does nothing unless setChanged was called first, so
        // both steps are needed.
        setChanged();
        notifyObservers(event);
    }

    public enum ErrorEvent implements AnalyticsIdentifier {
        NO_ERROR,
        UPDATE_FAILED,
        NOT_AUTHENTICATED,
        CONNECTIVITY_ERROR,
        CANCELLED;

        @Override
        public String analyticsIdentifier() {
            // The analytics id is the lowercase constant name, for example CONNECTIVITY_ERROR
            // becomes connectivity_error. Locale.US keeps the result the same whatever the device
            // locale is.
            return name().toLowerCase(Locale.US);
        }
    }

}
