/*
 * Deep-link categories, reported to analytics as lowercase names such as liveview.
 */
package com.dortedex.avhs;

import com.dortedex.avhs.analytics.AnalyticsIdentifier;

import java.util.Locale;

public enum URIType implements AnalyticsIdentifier {
    CREDENTIALS, LIVEVIEW, PLAYBACK, UNKNOWN;

    @Override
    public String analyticsIdentifier() {
        return name().toLowerCase(Locale.US);
    }
}
