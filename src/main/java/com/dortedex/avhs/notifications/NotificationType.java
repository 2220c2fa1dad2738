package com.dortedex.avhs.notifications;

import com.dortedex.avhs.analytics.AnalyticsIdentifier;

import java.util.Locale;

public enum NotificationType implements AnalyticsIdentifier {
    DOOR_STATION, UNKNOWN;

    @Override
    public String analyticsIdentifier() {
        return name().toLowerCase(Locale.US);
    }
}
