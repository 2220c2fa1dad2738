/*
 * Unchecked, carries a fixed message and no cause, so callers need not declare it.
 */
package com.dortedex.lib.analytics;

/**
 * Thrown by DataAnalyticsManager.forceCrash() to check that crash reporting works.
 */
public class TestAnalyticsException extends RuntimeException {

    public TestAnalyticsException() {
        super("Test crash for analytics");
    }
}
