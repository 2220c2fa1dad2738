package com.dortedex.avhs.analytics

/**
 * Classes that implement this interface can be used to identify an object in analytics.
 */
interface AnalyticsIdentifier {
    /**
     * Returns the string this object is reported under in analytics.
     */
    fun analyticsIdentifier() :String
}
