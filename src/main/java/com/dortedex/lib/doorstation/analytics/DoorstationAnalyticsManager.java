/*
 * Holds one process-wide DoorstationAnalytics set by the app and hands it out.
 */
package com.dortedex.lib.doorstation.analytics;

/**
 * Class that manages the {@link DoorstationAnalytics}.
 */

public class DoorstationAnalyticsManager {

    private static DoorstationAnalytics INSTANCE;

    public static void setDoorstationAnalytics(DoorstationAnalytics doorstationAnalytics) {
        DoorstationAnalyticsManager.INSTANCE = doorstationAnalytics;
    }

    public static DoorstationAnalytics getDoorstationAnalytics() {
        // When none is set, each call returns a fresh no-op stub, so callers can call logEndCall
        // without a null check.
        return INSTANCE != null ? INSTANCE : new DoorstationAnalyticsStub();
    }

    private static class DoorstationAnalyticsStub implements DoorstationAnalytics {

        @Override
        public void logEndCall(AnalyticsCallInfo analyticsCallInfo) {
        }
    }
}
