/*
 * Constant string identifiers for analytics event categories. Each value is the constant's name in
 * lowercase with underscores removed, for example DOOR_STATION gives "doorstation". Being const,
 * each value is inlined into callers when they are compiled.
 */
package com.dortedex.lib.analytics.events.constants

/**
 * TLO-Category-Identifiers
 */
@Suppress("SpellCheckingInspection")
object Category {
    const val APPLINK = "applink"
    const val AUDIO = "audio"
    const val AUTH = "auth"
    const val CUSTOM_ACTION = "customaction"
    const val DISCOVERY = "discovery"
    const val DOOR_STATION = "doorstation"
    const val EXPORT = "export"
    const val GENERAL = "general"
    const val LIVE_VIEW = "liveview"
    const val MULTI_VIEW = "multiview"
    const val NOTIFICATION = "notification"
    const val OFFLINE_MODE = "offlinemode"
    const val PLAYBACK = "playback"
    const val PRIVACY = "privacy"
    const val PTZ = "ptz"
    const val REMOTE_ACCESS = "remoteaccess"
    const val SITE = "site"
    const val TIMELINE = "timeline"
    const val TV = "tv"
    const val CONFIG = "config"
}
