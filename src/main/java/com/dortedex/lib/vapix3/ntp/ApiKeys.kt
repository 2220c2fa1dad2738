/*
 * Collects the JSON field names of the NTP API. BodyBuilder uses params, enabled, serversSource
 * and staticServers, and the rest match fields of GetNtpInfoResponse.
 */
package com.dortedex.lib.vapix3.ntp

internal object ApiKeys {

    internal const val KEY_CLIENT = "client"
    internal const val KEY_ENABLED = "enabled"
    internal const val KEY_SYNCED = "synced"
    internal const val KEY_TIME_TO_NEXT_SYNC = "timeToNextSync"
    internal const val KEY_DATA = "data"
    internal const val KEY_MAX_SUPPORTED_STATIC_SERVERS = "maxSupportedStaticServers"
    internal const val KEY_ADVERTISED_SERVERS = "advertisedServers"
    internal const val KEY_TIME_OFFSET = "timeOffset"
    /**
     * Holds the arguments of setNTPClientConfiguration in the request body.
     */
    internal const val KEY_PARAMS = "params"
    internal const val KEY_SERVERS_SOURCE = "serversSource"
    internal const val KEY_STATIC_SERVERS = "staticServers"
}
