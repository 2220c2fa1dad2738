/*
 * Parses an incoming deep link into login and playback parameters and keeps the result as one
 * shared instance until destroy clears it. The host becomes the provider URL, and the query
 * parameters fill in username, password, site, device, video source and timestamp. setType then
 * classifies the link by which of these are present. newInstance replaces any earlier instance and
 * starts a deep-link analytics timer, and destroy can log the classified type before discarding
 * it.
 */
package com.dortedex.avhs;

import android.net.Uri;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.data.Account;

public class LinkSessionHandler {

    /**
     * Sentinels for absent values. timestamp starts at UNDEFINED widened to a long, which differs
     * from INVALID (Long.MIN_VALUE), so a missing timestamp and a rejected one stay
     * distinguishable.
     */
    static final int UNDEFINED = Integer.MIN_VALUE;
    static final long INVALID = Long.MIN_VALUE;

    private static final String PARAM_USERNAME = "u";
    private static final String PARAM_PASSWORD = "p";
    private static final String PARAM_SITE_ID = "siteid";
    private static final String PARAM_DEVICE_ID = "deviceid";
    private static final String PARAM_VIDEO_SOURCE_ID = "videosourceid";
    private static final String PARAM_TIMESTAMP = "timestamp";

    private static LinkSessionHandler instance = null;

    private int siteId = UNDEFINED;
    private String deviceId;
    private int videoSourceId = UNDEFINED;
    private String loginUrl;
    private String username;
    private String password;
    private long timestamp = UNDEFINED;

    private URIType type = URIType.UNKNOWN;

    private LinkSessionHandler() {}

    public static LinkSessionHandler newInstance(Uri link) {
        // Replaces any previous instance; currentInstance returns this one until destroy or the
        // next newInstance call.
        instance = new LinkSessionHandler();
        instance.parseLink(link);

        AnalyticsAPI.INSTANCE.startMeasuring("deep_link");

        return instance;
    }
    public static LinkSessionHandler currentInstance() {
        return instance;
    }

    public static void destroy(boolean shouldLog) {
        // The type is logged only when an instance exists and the caller asks for it; the instance
        // is cleared either way.
        if (instance != null && shouldLog) AnalyticsAPI.INSTANCE.logDeepLink(instance.type);
        instance = null;
    }

    public int getSiteId() {
        return siteId;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public int getVideoSourceId() {
        return videoSourceId;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public String getProviderUrl() {
        return loginUrl;
    }
    public String getUsername() {
        return username;
    }
    public String getPassword() {
        return password;
    }
    public URIType getType() {
        return type;
    }
    public Account getAccount() {
        // Missing fields become empty strings so the Account never receives null.
        String url = loginUrl == null ? "" : loginUrl;
        String user = username == null ? "" : username;
        String pass = password == null ? "" : password;
        return new Account(url, user, pass);
    }

    private void parseLink(Uri link) {
        loginUrl = link.getHost();

        username = link.getQueryParameter(PARAM_USERNAME);
        password = link.getQueryParameter(PARAM_PASSWORD);

        parseSiteId(link.getQueryParameter(PARAM_SITE_ID));
        deviceId = link.getQueryParameter(PARAM_DEVICE_ID);
        parseVideoSourceId(link.getQueryParameter(PARAM_VIDEO_SOURCE_ID));
        parseTimestamp(link.getQueryParameter(PARAM_TIMESTAMP));

        setType();
    }

    /**
     * Links with none of the playback parameters are CREDENTIALS. With site, device and video
     * source ids, username and host all present, a missing timestamp gives LIVEVIEW,
     * timestamp=1500 gives PLAYBACK and timestamp=-5 (stored as INVALID) gives UNKNOWN. Any other
     * mix of playback parameters leaves type at its initial UNKNOWN.
     */
    private void setType() {
        if (!containsAnyPlaybackParameters()) {
            type = URIType.CREDENTIALS;
        } else if (containsAllLiveViewParameters()) {
            if (timestamp == INVALID) {
                type = URIType.UNKNOWN;
            } else if (timestamp == UNDEFINED) {
                type = URIType.LIVEVIEW;
            } else {
                type = URIType.PLAYBACK;
            }
        }
    }

    private boolean containsAnyPlaybackParameters() {
        // An INVALID timestamp also counts here because it differs from UNDEFINED, so a link whose
        // only playback parameter is a bad timestamp ends up UNKNOWN.
        return siteId != UNDEFINED || deviceId != null
                || videoSourceId != UNDEFINED || timestamp != UNDEFINED;
    }

    private boolean containsAllLiveViewParameters() {
        return siteId != UNDEFINED && deviceId != null && videoSourceId != UNDEFINED
                && username != null && loginUrl != null;
    }

    private void parseSiteId(String siteId) {
        try {
            // An absent parameter arrives as null, which Integer.parseInt rejects with
            // NumberFormatException, so missing and non-numeric values both give UNDEFINED.
            this.siteId = Integer.parseInt(siteId);
        } catch (NumberFormatException nfe) {
            this.siteId = UNDEFINED;
        }
    }

    private void parseVideoSourceId(String videoSourceId) {
        try {
            this.videoSourceId = Integer.parseInt(videoSourceId);
        } catch (NumberFormatException nfe) {
            this.videoSourceId = UNDEFINED;
        }
    }

    private void parseTimestamp(String timestamp) {
        // The null check keeps an absent timestamp at UNDEFINED; a present value that is
        // non-numeric or negative becomes INVALID.
        if (timestamp == null) return;

        try {
            long ts = Long.parseLong(timestamp);
            this.timestamp = ts >= 0 ? ts : INVALID;
        } catch (NumberFormatException nfe) {
            this.timestamp = INVALID;
        }
    }
}
