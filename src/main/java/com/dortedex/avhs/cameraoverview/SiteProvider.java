/*
 * Refreshes a Site's full data from the server and reports progress to observers. refreshSiteAsync
 * fetches the site and user together, then devices, capabilities, video sources, stream profiles,
 * alarm zones and speaker relations together. It writes them into the Site through updateModel and
 * then loads PTZ presets. Each stage runs only on success, so the first failure skips to the final
 * step, which clears isRefreshing and maps the outcome to a ProviderEvent posted on the UI thread.
 * All requests share one cancellation source that cancel() cancels and discards, so the next
 * refresh starts with a fresh token.
 */
package com.dortedex.avhs.cameraoverview;

import androidx.annotation.VisibleForTesting;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.analytics.AnalyticsIdentifier;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient;
import com.dortedex.avhs.communication.clients.async.SiteAsyncClient;
import com.dortedex.avhs.communication.clients.async.StreamProfileAsyncClient;
import com.dortedex.avhs.communication.clients.async.UserAsyncClient;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.Capabilities;
import com.dortedex.avhs.data.Device;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.User;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SiteProvider extends Observable {
    /**
     * Set at the start of each refresh and cleared in the final step whatever the outcome; a
     * second refresh is not refused while one is running.
     */
    private final AtomicBoolean isRefreshing = new AtomicBoolean();
    private final SiteAsyncClient siteAsyncClient;
    private final DeviceAsyncClient deviceAsyncClient;
    private final StreamProfileAsyncClient streamProfileAsyncClient;
    private final UserAsyncClient userAsyncClient;
    /**
     * Null until a refresh needs a token and again after cancel().
     */
    private CancellationTokenSource cts;

    public SiteProvider() {
        siteAsyncClient = new SiteAsyncClient();
        deviceAsyncClient = new DeviceAsyncClient();
        streamProfileAsyncClient = new StreamProfileAsyncClient();
        userAsyncClient = new UserAsyncClient();
    }

    /**
     * Lets tests inject client instances instead of the default ones.
     */
    @VisibleForTesting
    SiteProvider(SiteAsyncClient siteAsyncClient, DeviceAsyncClient deviceAsyncClient,
                 StreamProfileAsyncClient streamProfileAsyncClient, UserAsyncClient userAsyncClient) {
        this.siteAsyncClient = siteAsyncClient;
        this.deviceAsyncClient = deviceAsyncClient;
        this.streamProfileAsyncClient = streamProfileAsyncClient;
        this.userAsyncClient = userAsyncClient;
    }

    public Task<Void> refreshSiteAsync(final Site site) {
        // Set before the start event is posted, so an observer that queries isRefreshing on that
        // event sees true.
        isRefreshing.set(true);
        setChangedAndNotifyObservers(ProviderEvent.SITE_REFRESH_STARTED);

        AnalyticsAPI.INSTANCE.startMeasuring("refresh");
        final CancellationToken ct = getCancellationToken();
        // Holds the user between continuations: it is read in the first stage and used when the
        // model is written later.
        final Capture<User> userCapture = new Capture<>();

        final Task<Site> siteTask = siteAsyncClient.retrieveSite(site.getSiteId(), ct);
        final Task<User> userTask = userAsyncClient.retrieveUser(ct);

        // whenAll faults if either request fails, which skips every onSuccess stage below.
        return Task.whenAll(new ArrayList<>(Arrays.<Task<?>>asList(siteTask, userTask)))
                .onSuccess(new Continuation<Void, Site>() {
                    @Override
                    public Site then(Task<Void> task) throws ApiErrorException {
                        userCapture.set(userTask.getResult());
                        Site site = siteTask.getResult();
                        // A null site is turned into a SITE_REMOVED error, which
                        // getEventFromRefreshApiError maps to the SITE_REMOVED event.
                        if (site == null) {
                            throw new ApiErrorException(ApiError.SITE_REMOVED);
                        }
                        return site;
                    }
                })
                .onSuccessTask(new Continuation<Site, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Site> task) {
                        // Only the fetched site's device ids are used; all model updates below go
                        // into the site passed by the caller, not this one.
                        final List<String> deviceIdList = new ArrayList<>(task.getResult().getDeviceIds());
                        // With no devices the model is cleared with empty collections and the
                        // device requests are skipped; presets are still fetched afterwards.
                        if (deviceIdList.isEmpty()) {
                            clearModel(site, userCapture.get());
                            return Task.forResult(null);
                        }
                        final Task<List<Device>> devicesTask = deviceAsyncClient.retrieveDevices(deviceIdList, ct);
                        final Task<List<Capabilities>> capabilitiesTask = deviceAsyncClient.retrieveCapabilities(deviceIdList, ct);
                        final Task<Map<String, List<VideoSource>>> videoSourcesTask = deviceAsyncClient.retrieveVideoSources(deviceIdList, ct);
                        final Task<List<StreamProfile>> streamProfilesTask = streamProfileAsyncClient.retrieveStreamProfiles(ct);
                        // Unlike the other five tasks, this one never faults (see
                        // getAlarmZoneTask), so failing alarm zones do not fail the refresh.
                        final Task<List<AlarmZone>> alarmZonesTask = getAlarmZoneTask(site, ct);
                        final Task<Map<String, List<String>>> associatedSpeakersTask = deviceAsyncClient.retrieveSpeakerRelations(deviceIdList, ct);

                        ArrayList<Task<?>> children = new ArrayList<>();
                        Collections.addAll(children, devicesTask, capabilitiesTask, videoSourcesTask,
                                streamProfilesTask, alarmZonesTask, associatedSpeakersTask);
                        // The results are read only after all six tasks succeed; any single
                        // failure skips updateModel.
                        return Task.whenAll(children).onSuccess(new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) {
                                updateModel(site, userCapture.get(), alarmZonesTask.getResult(), devicesTask.getResult(),
                                        capabilitiesTask.getResult(), videoSourcesTask.getResult(),
                                        streamProfilesTask.getResult(), associatedSpeakersTask.getResult());
                                return null;
                            }
                        });
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Map<String, Map<Integer, List<PtzPreset>>>>>() {
                    @Override
                    public Task<Map<String, Map<Integer, List<PtzPreset>>>> then(Task<Void> task) {
                        // Runs after updateModel, so the PTZ-filtered device ids are read from the
                        // freshly updated site.
                        return getPresetsTask(site, ct);
                    }
                })
                .onSuccess(new Continuation<Map<String, Map<Integer, List<PtzPreset>>>, Void>() {
                    @Override
                    public Void then(Task<Map<String, Map<Integer, List<PtzPreset>>>> task) {
                        site.updatePtzPresets(task.getResult());
                        return null;
                    }
                })
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    // Runs on every outcome. Cancellation is checked first, so after cancel() the
                    // refresh reports CANCELLED and returns a cancelled task even if the chain
                    // failed or succeeded.
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        isRefreshing.set(false);
                        if (ct.isCancellationRequested()) {
                            setChangedAndNotifyObservers(ProviderEvent.CANCELLED);
                            return Task.cancelled();
                        }
                        if (task.isFaulted()) {
                            // The error is mapped to an event for analytics and observers, and the
                            // returned task still faults with the original error for the caller.
                            ApiError error = ApiError.logAndGetSuitableApiError(task.getError());
                            ProviderEvent errorEvent = getEventFromRefreshApiError(error);
                            AnalyticsAPI.INSTANCE.logRefreshFailed(errorEvent);
                            setChangedAndNotifyObservers(errorEvent);
                            return Task.forError(task.getError());
                        }
                        // Success analytics record the video source count and the alarm zone count
                        // of the updated site.
                        AnalyticsAPI.INSTANCE.logRefreshSuccess(site.getNumberOfVideoSources(), site.getAlarmZones().size());
                        setChangedAndNotifyObservers(ProviderEvent.SITE_REFRESH_SUCCESS);
                        return Task.forResult(null);
                    }
                });
    }

    /**
     * Clearing the field means the next refresh gets a new token instead of an already cancelled
     * one.
     */
    synchronized public void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    public boolean isRefreshing() {
        return isRefreshing.get();
    }

    /**
     * A failed alarm zone request is logged and replaced by an empty list, so it never faults the
     * refresh.
     */
    private Task<List<AlarmZone>> getAlarmZoneTask(Site site, CancellationToken ct) {
        return siteAsyncClient.retrieveAlarmZones(site.getSiteId(), ct)
                .continueWith(new Continuation<List<AlarmZone>, List<AlarmZone>>() {
                    @Override
                    public List<AlarmZone> then(Task<List<AlarmZone>> task) {
                        if (task.isFaulted()) {
                            ApiError.logAndGetSuitableApiError(task.getError());
                            return new ArrayList<>();
                        }
                        return task.getResult();
                    }
                });
    }

    /**
     * Starts one preset request per PTZ-capable device and collects the results in a concurrent
     * map, since the continuations may finish on different threads. If any device fails, the whole
     * task faults; with no PTZ devices it yields an empty map.
     */
    private Task<Map<String, Map<Integer, List<PtzPreset>>>> getPresetsTask(Site site, CancellationToken ct) {
        final Map<String, Map<Integer, List<PtzPreset>>> presetsMap = new ConcurrentHashMap<>();
        List<Task<Void>> tasks = new ArrayList<>();
        for (final String deviceId : site.getPtzSupportFilteredDeviceIds()) {
            tasks.add(deviceAsyncClient.retrievePtzPresets(deviceId, ct)
                    .onSuccess(new Continuation<Map<Integer, List<PtzPreset>>, Void>() {
                        @Override
                        public Void then(Task<Map<Integer, List<PtzPreset>>> task) {
                            presetsMap.put(deviceId, task.getResult());
                            return null;
                        }
                    }));
        }
        return Task.whenAll(tasks).onSuccess(new Continuation<Void, Map<String, Map<Integer, List<PtzPreset>>>>() {
            @Override
            public Map<String, Map<Integer, List<PtzPreset>>> then(Task<Void> ignored) {
                return presetsMap;
            }
        });
    }

    /**
     * Maps four specific errors to matching events, for example CONNECTIVITY_ERROR to
     * CONNECTIVITY_ERROR; any other error becomes REFRESH_FAILED.
     */
    private ProviderEvent getEventFromRefreshApiError(ApiError error) {
        switch (error) {
            case SITE_REMOVED:
                return ProviderEvent.SITE_REMOVED;
            case NOT_AUTHENTICATED:
                return ProviderEvent.NOT_AUTHENTICATED;
            case CONNECTIVITY_ERROR:
                return ProviderEvent.CONNECTIVITY_ERROR;
            case CANCELLED:
                return ProviderEvent.CANCELLED;
        }
        return ProviderEvent.REFRESH_FAILED;
    }

    /**
     * Still stores the user's rights and IP and marks the site completely populated, with no
     * devices or related data.
     */
    private void clearModel(Site site, User user) {
        updateModel(site, user, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyMap(), Collections.emptyList(), Collections.emptyMap());
    }

    /**
     * First saves the user's alarm zone rights and client IP to preferences, then replaces each
     * part of the site: devices come first and the per-device updates follow. It finally marks the
     * site completely populated.
     */
    private void updateModel(Site site, User user, List<AlarmZone> alarmZones, List<Device> devices,
                             List<Capabilities> capabilities, Map<String, List<VideoSource>> videoSources,
                             List<StreamProfile> streamProfiles, Map<String, List<String>> associatedSpeakersMap) {
        SessionPrefsHelper prefsHelper = SessionPrefsHelper.getInstance();
        prefsHelper.setUserRetrieveAlarmZoneRights(user.getRetrieveAlarmZoneRights());
        prefsHelper.setUserUpdateAlarmZoneRights(user.getUpdateAlarmZoneRights());
        SettingsPrefsHelper.Companion.getInstance().setClientIpAddress(user.getIp());

        site.updateDevices(devices);
        site.updateAssociatedSpeakers(associatedSpeakersMap);
        site.updateAlarmZones(alarmZones);
        site.updateCapabilitiesForDevices(capabilities);
        site.updateVideoSourcesForDevices(videoSources);
        site.updateStreamProfilesForDevices(streamProfiles);
        site.setCompletelyPopulated(true);
    }

    synchronized private CancellationToken getCancellationToken() {
        if (cts == null) cts = new CancellationTokenSource();
        return cts.getToken();
    }

    /**
     * Posted to the UI thread so observers always run there. setChanged is required because
     * Observable.notifyObservers does nothing unless the changed flag is set.
     */
    private void setChangedAndNotifyObservers(final ProviderEvent event) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                setChanged();
                notifyObservers(event);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public enum ProviderEvent implements AnalyticsIdentifier {
        SITE_REFRESH_STARTED,
        SITE_REFRESH_SUCCESS,
        REFRESH_FAILED,
        SITE_REMOVED,
        NOT_AUTHENTICATED,
        CONNECTIVITY_ERROR,
        CANCELLED;

        @Override
        public String analyticsIdentifier() {
            // The identifier is the lowercase constant name, for example SITE_REMOVED gives
            // "site_removed".
            return this.name().toLowerCase(Locale.US);
        }
    }
}
