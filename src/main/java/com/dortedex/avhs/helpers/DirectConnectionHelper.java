package com.dortedex.avhs.helpers;

import android.util.SparseArray;

import com.dortedex.avhs.data.Device;
import com.dortedex.avhs.data.VideoSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides whether to stream straight from the camera instead of through the proxy: only when the
 * app reaches the server from the same public address as the camera, i.e. it is on the camera's
 * network, and no earlier direct attempt to the device has failed.
 */
public class DirectConnectionHelper {
    private static final int URL_USER = 1;
    private static final int URL_PASSWORD = 2;
    private static final int URL_HOST = 3;

    private static final Pattern URL_PATTERN = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://([^:@/]*):([^@/]*)@([^:/?#]+)");

    public boolean shouldAttemptDirectConnection(VideoSource videoSource) {
        Device device = videoSource.getParentDevice();
        if (device == null || !device.getTryDirectConnection()) {
            return false;
        }
        String clientIp = SettingsPrefsHelper.Companion.getInstance().getClientIpAddress();
        return clientIp != null && clientIp.equals(device.getWanIp());
    }

    /**
     * Splits "scheme://user:password@host..." into 1 = user, 2 = password and 3 = host; the result
     * is empty when the URL carries no credentials.
     */
    public static SparseArray<String> parseUrl(String url) {
        SparseArray<String> components = new SparseArray<>();
        Matcher matcher = URL_PATTERN.matcher(url);
        if (matcher.find()) {
            components.put(URL_USER, matcher.group(1));
            components.put(URL_PASSWORD, matcher.group(2));
            components.put(URL_HOST, matcher.group(3));
        }
        return components;
    }
}
