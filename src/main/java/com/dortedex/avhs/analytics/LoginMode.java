/*
 * Names the ways a login can start, each reported to analytics by its lower-case name; for
 * example, ADD_ACCOUNT becomes add_account.
 */
package com.dortedex.avhs.analytics;

import java.util.Locale;

public enum LoginMode implements AnalyticsIdentifier {
    BACKGROUND, MANUAL, ADD_ACCOUNT, ACCOUNT_LIST;

    @Override
    public String analyticsIdentifier() {
        return name().toLowerCase(Locale.US);
    }
}
