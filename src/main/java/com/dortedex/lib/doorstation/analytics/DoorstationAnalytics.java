package com.dortedex.lib.doorstation.analytics;

/**
 * Interface for logging doorstation call analytics.
 */
public interface DoorstationAnalytics {
    /**
     * Called once the call info holds its final values.
     */
    void logEndCall(AnalyticsCallInfo analyticsCallInfo);
}
