package com.dortedex.lib.analytics

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * Central location for screen name logging.
 */
object AnalyticsScreen {

    /**
     * Logs a screen as entered, using the class name as screen name.
     *
     * @param activity activity holding the fragment.
     * @param fragment the fragment entered.
     */
    fun logEntered(activity: Activity?, fragment: Fragment) {
        // With a null activity nothing is logged and no exception is raised.
        if (activity != null) {
            val screenName = fragment.javaClass.simpleName
            DataAnalyticsManager.getInstance().setCurrentScreen(activity, screenName, screenName)
        }
    }

    /**
     * Logs a fragment being removed. Does this by setting the current screen to null.
     *
     * @param activity the activity holding the log.
     */
    fun logExit(activity: Activity?) {
        if (activity != null) {
            // Null screen names mark that no screen is current.
            DataAnalyticsManager.getInstance().setCurrentScreen(activity, null, null)
        }
    }

    /**
     * Logs an arbitrary screen name.
     *
     * @param activity activity holding the screen
     * @param screenName the screen name to be logged.
     */
    fun logScreenName(activity: Activity?, screenName: String) {
        if (activity != null) {
            DataAnalyticsManager.getInstance().setCurrentScreen(activity, screenName)
        }
    }
}
