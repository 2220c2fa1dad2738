/*
 * Constant string names for core analytics events. Most values are the constant's name in
 * lowercase with underscores removed, for example JUMP_TO_NEXT gives "jumptonext".
 * OPEN_APPLICATION is the exception: it gives the shorter "openapp", so the name cannot be used to
 * derive the value.
 */
package com.dortedex.lib.analytics.events.constants

object CoreEvent {
    const val APP_START = "appstart"
    const val CALENDAR = "calendar"
    const val CALL = "call"
    const val CENTER = "center"
    const val JUMP_TO_PREVIOUS = "jumptoprevious"
    const val JUMP_TO_NEXT = "jumptonext"
    const val OPEN_APPLICATION = "openapp"
    const val OPT_IN = "optin"
    const val OPT_OUT = "optout"
    const val ORIENTATION_CHANGE = "orientationchange"
    const val PRESET = "preset"
    const val PRIVACY_POLICY = "privacypolicy"
    const val QUALITY = "quality"
    const val REFRESH = "refresh"
    const val REPORT_PROBLEM = "reportproblem"
    const val SAVE_CLIPS = "saveclips"
    const val SCROLL = "scroll"
    const val SIGN_IN = "signin"
    const val SIGN_OUT = "signout"
    const val SNAPSHOT = "snapshot"
    const val STREAM = "stream"
    const val ZOOM = "zoom"
}
