package com.dortedex.avhs.doorstation;

import com.dortedex.avhs.analytics.AnalyticsIdentifier;

import java.util.Locale;

public enum DoorStationNotificationError implements AnalyticsIdentifier {
    MISSING_DATA, NOT_ACTIVE_ACCOUNT, FETCH_FAILED;

    @Override
    public String analyticsIdentifier() {
        return name().toLowerCase(Locale.US);
    }
}
