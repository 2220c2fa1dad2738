/*
 * Builds its camera grid adapter once, from the site's video sources for the zone. Any report from
 * the zone updater or the site provider rebinds the whole row. Header colour and icon come from
 * the site's current copy of the zone, and progress and button enablement come from the updater
 * and provider. The expanded flag is held only in this object. updateStreams does nothing until
 * setGrid has supplied a grid.
 */
package com.dortedex.avhs.cameraoverview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.multiview.MultiviewAdapter;

/**
 * One row of the camera overview: an alarm zone header with its arm state and, when the user may
 * update zones, expandable auto/arm/disarm buttons, above a grid of the zone's cameras. A null
 * alarm zone stands for the cameras that belong to no zone.
 */
public class AlarmZoneListItemViewModel extends BaseObservable {

    private final AlarmZone alarmZone;
    private final Site site;
    private final SiteProvider siteProvider;
    private final AlarmZonesUpdater alarmZonesUpdater;
    private final MultiviewAdapter gridAdapter;
    /**
     * The last grid view this row was bound into. It is null until setGrid runs, and it may since
     * have been given another row's adapter.
     */
    private NonScrollableRecyclerView grid;
    /**
     * Starts false and changes only in onExpandIconClicked.
     */
    private boolean expanded;

    AlarmZoneListItemViewModel(AlarmZone alarmZone, Site site, SiteProvider siteProvider,
                               AlarmZonesUpdater alarmZonesUpdater,
                               MultiviewAdapter.MultiviewItemClickListener itemClickListener) {
        this.alarmZone = alarmZone;
        this.site = site;
        this.siteProvider = siteProvider;
        this.alarmZonesUpdater = alarmZonesUpdater;
        // The site is asked for the zone's video sources only here, at construction.
        gridAdapter = new MultiviewAdapter(
                new GuardianMultiviewStreamProvider(site.getVideoSourcesForAlarmZone(alarmZone)),
                itemClickListener, GuardianApplication.getContext().getResources());

        // Updates arrive off the UI thread, so the rebind is posted to it.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Observers do not filter by zone id, so an update for any zone, or any site refresh,
        // rebinds this row.
        alarmZonesUpdater.addObserver((observable, event) -> mainHandler.post(this::notifyChange));
        siteProvider.addObserver((observable, event) -> mainHandler.post(this::notifyChange));
    }

    AlarmZone getAlarmZone() {
        return alarmZone;
    }

    RecyclerView.Adapter getGridAdapter() {
        return gridAdapter;
    }

    void setGrid(NonScrollableRecyclerView grid) {
        this.grid = grid;
    }

    void updateStreams(boolean shouldStart) {
        // A recycled grid may show another row's adapter by now.
        if (grid != null && grid.getAdapter() == gridAdapter) {
            grid.updateStreams(shouldStart);
        }
    }

    @Bindable
    public String getTitle() {
        return alarmZone == null ? null : alarmZone.getName();
    }

    @Bindable
    public int getStatusColor() {
        AlarmZone zone = getCurrentAlarmZone();
        int color;
        // Shows the unknown colour when there is no zone, the armed state is null, or the last
        // update for this zone failed. For example, a zone whose getArmed() is true still shows
        // unknown after a failed update.
        if (zone == null || zone.getArmed() == null || alarmZonesUpdater.hasAlarmZoneFailedToUpdate(zone.getAlarmZoneId())) {
            color = R.color.alarm_zone_unknown;
        } else {
            color = zone.getArmed() ? R.color.alarm_zone_armed : R.color.alarm_zone_disarmed;
        }
        // color holds a resource id up to this point; getColor turns it into the colour value the
        // binding applies.
        return GuardianApplication.getContext().getColor(color);
    }

    @Bindable
    public int getStatusIconResource() {
        AlarmZone zone = getCurrentAlarmZone();
        if (zone == null) {
            // 0 means no drawable. It is used for the no-zone row and for any arm setting outside
            // the three handled below.
            return 0;
        }
        switch (zone.getArmSetting()) {
            case SCHEDULE:
                return R.drawable.ic_auto;
            case ARMED:
                return R.drawable.ic_arm;
            case DISARMED:
                return R.drawable.ic_disarm;
            default:
                return 0;
        }
    }

    @Bindable
    public int getStatusIconVisibility() {
        // The icon and the progress bar use the same isUpdating check, so exactly one of them
        // shows while a zone exists.
        return alarmZone == null || isUpdating() ? View.GONE : View.VISIBLE;
    }

    @Bindable
    public int getStatusVisibility() {
        return alarmZone == null ? View.GONE : View.VISIBLE;
    }

    @Bindable
    public int getProgressBarVisibility() {
        return isUpdating() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getExpandIconResource() {
        return expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more;
    }

    @Bindable
    public int getExpandIconVisibility() {
        return isHeaderExpandable() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public boolean isHeaderExpandable() {
        return alarmZone != null && SessionPrefsHelper.getInstance().userHasUpdateAlarmZoneRights();
    }

    @Bindable
    public float getArmDisarmContainerAlpha() {
        return isArmDisarmContainerEnabled() ? 1.0f : 0.5f;
    }

    @Bindable
    public boolean isArmDisarmContainerEnabled() {
        // The buttons lock while this zone updates or while the whole site refreshes.
        return !isUpdating() && !siteProvider.isRefreshing();
    }

    @Bindable
    public int getArmDisarmContainerVisibility() {
        // Both checks are needed: a row that was expanded earlier hides its buttons once the user
        // no longer has update rights.
        return expanded && isHeaderExpandable() ? View.VISIBLE : View.GONE;
    }

    public void onExpandIconClicked(View view) {
        expanded = !expanded;
        // notifyChange rebinds every property, which covers both the expand icon and the container
        // visibility.
        notifyChange();
    }

    public void onAutoClicked(View view) {
        updateArmSetting(AlarmZone.ArmSetting.SCHEDULE);
    }

    public void onArmClicked(View view) {
        updateArmSetting(AlarmZone.ArmSetting.ARMED);
    }

    public void onDisarmClicked(View view) {
        updateArmSetting(AlarmZone.ArmSetting.DISARMED);
    }

    private void updateArmSetting(AlarmZone.ArmSetting armSetting) {
        // alarmZone must be non-null here, as it is whenever the button container shows, since
        // getArmDisarmContainerVisibility requires a zone.
        alarmZonesUpdater.updateArmSettingAsync(site, alarmZone.getAlarmZoneId(), armSetting);
    }

    private boolean isUpdating() {
        // False for the no-zone row, which has nothing to update.
        return alarmZone != null && alarmZonesUpdater.isAlarmZoneUpdating(alarmZone.getAlarmZoneId());
    }

    /**
     * The site replaces a zone object when its state is fetched again, so the state is read from
     * the site's current one.
     */
    private AlarmZone getCurrentAlarmZone() {
        if (alarmZone == null) {
            return null;
        }
        AlarmZone current = site.getAlarmZone(alarmZone.getAlarmZoneId());
        // Falls back to the zone given at construction when the site no longer lists that id.
        return current != null ? current : alarmZone;
    }
}
