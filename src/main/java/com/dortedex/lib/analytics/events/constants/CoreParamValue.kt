/*
 * Lowercase parameter values for toggles, outcomes and screen orientation.
 */
package com.dortedex.lib.analytics.events.constants

object CoreParamValue {
    const val DISABLE = "disable"
    const val ENABLE = "enable"
    const val ERROR = "error"
    const val LANDSCAPE = "landscape"
    const val PORTRAIT = "portrait"
    const val SUCCESS = "success"
}
