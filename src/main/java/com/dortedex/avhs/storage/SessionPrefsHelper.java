/*
 * Stores the active session in one preferences file. It holds the encrypted username and password,
 * the plain-text provider address, the selected site, the app version, the alarm-zone rights, the
 * last video mode and per-source stream profile ids. init creates the single instance from the
 * application context, and getInstance returns null until init has run. Writes use apply, which
 * persists in the background.
 */
package com.dortedex.avhs.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.avhs.core.R;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.security.crypto.CryptoPrefsHelper;

public class SessionPrefsHelper extends CryptoPrefsHelper {
    private static final String AUTH_PREFS_NAME = "account_prefs_file";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PROVIDER_ADDRESS = "address";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SELECTED_SITE_ID = "site_id";
    private static final String KEY_GUARDIAN_VERSION = "version";
    private static final String KEY_LATEST_VIDEO_MODE = "latestVideoMode";
    private static final String KEY_USER_ALARM_ZONE_RETRIEVE_RIGHTS = "userAlarmZoneRetrieveRights";
    private static final String KEY_USER_ALARM_ZONE_UPDATE_RIGHTS = "userAlarmZoneUpdateRights";
    /**
     * Returned by getSelectedStreamProfileId when nothing is stored for a source.
     */
    public static final int NO_STREAM_PROFILE = -1;

    private static SessionPrefsHelper instance;

    public static SessionPrefsHelper init(Context context) {
        if (instance == null) {
            // Uses the application context so the long-lived singleton holds no Activity.
            instance = new SessionPrefsHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static SessionPrefsHelper getInstance() {
        return instance;
    }

    private SessionPrefsHelper(Context context) {
        super(context, AUTH_PREFS_NAME, context.getString(R.string.app_comic_url));
    }

    public void setActiveAccount(Account account) {
        SharedPreferences.Editor editor = prefs.edit();

        // Only the credentials are encrypted, while the provider address is written as plain text
        // and read back with getString.
        putEncrypted(editor, KEY_USERNAME, account.getUsername());
        putEncrypted(editor, KEY_PASSWORD, account.getPassword());

        editor.putString(KEY_PROVIDER_ADDRESS, account.getProviderAddress());
        editor.apply();
    }

    public void clearAllButSelectedSiteId() {
        // The site id is read before clearAsync so that it can be written back afterwards. Every
        // other key, including the credentials, is cleared.
        int siteId = getSelectedSiteId();

        clearAsync();

        setSelectedSiteId(siteId);
    }

    public Account getActiveAccount() {
        // Builds a new Account from the stored values on each call. A missing provider address
        // comes back as "".
        return new Account(getProviderAddress(), getUsername(), getPassword());
    }

    public String getProviderAddress() {
        return prefs.getString(KEY_PROVIDER_ADDRESS, "");
    }

    public String getUsername() {
        return getEncrypted(KEY_USERNAME);
    }

    public String getPassword() {
        return getEncrypted(KEY_PASSWORD);
    }

    public int getSelectedSiteId() {
        // Returns Site.NO_SITE_ID when no site is stored.
        return prefs.getInt(KEY_SELECTED_SITE_ID, Site.NO_SITE_ID);
    }

    public void setSelectedSiteId(int id) {
        prefs.edit().putInt(KEY_SELECTED_SITE_ID, id).apply();
    }

    public void removeSelectedSiteId() {
        removeAsync(KEY_SELECTED_SITE_ID);
    }

    public void setGuardianVersion(String version) {
        prefs.edit().putString(KEY_GUARDIAN_VERSION, version).apply();
    }

    public String getGuardianVersion() {
        return prefs.getString(KEY_GUARDIAN_VERSION, "");
    }

    public void setUserRetrieveAlarmZoneRights(boolean hasRights) {
        prefs.edit().putBoolean(KEY_USER_ALARM_ZONE_RETRIEVE_RIGHTS, hasRights).apply();
    }

    public void setUserUpdateAlarmZoneRights(boolean hasRights) {
        prefs.edit().putBoolean(KEY_USER_ALARM_ZONE_UPDATE_RIGHTS, hasRights).apply();
    }

    public boolean userHasRetrieveAlarmZoneRights() {
        return prefs.getBoolean(KEY_USER_ALARM_ZONE_RETRIEVE_RIGHTS, false);
    }

    public boolean userHasUpdateAlarmZoneRights() {
        return prefs.getBoolean(KEY_USER_ALARM_ZONE_UPDATE_RIGHTS, false);
    }

    public void setLatestVideoMode(VideoMode mode) {
        // Stores the enum ordinal, so reordering the VideoMode constants changes which mode a
        // saved value means.
        prefs.edit().putInt(KEY_LATEST_VIDEO_MODE, mode.ordinal()).apply();
    }

    public VideoMode getLatestVideoMode() {
        VideoMode[] values = VideoMode.values();

        // With nothing stored the default 0 selects the first VideoMode constant. Otherwise the
        // stored ordinal indexes values() directly.
        int modeOrdinal = prefs.getInt(KEY_LATEST_VIDEO_MODE, 0);

        return values[modeOrdinal];
    }

    public void storeSelectedStreamProfileId(VideoSource videoSource, StreamProfile streamProfile) {
        // The video source's unique id is the key, so each source keeps its own profile id in the
        // same file as the fixed keys above.
        prefs.edit().putInt(videoSource.getUniqueId(), streamProfile.getId()).apply();
    }

    public int getSelectedStreamProfileId(VideoSource videoSource) {
        return prefs.getInt(videoSource.getUniqueId(), NO_STREAM_PROFILE);
    }
}
