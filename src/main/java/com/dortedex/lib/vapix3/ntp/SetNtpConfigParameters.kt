package com.dortedex.lib.vapix3.ntp

/**
 * Parameters for setting an NTP client configuration.
 *
 * @param enabled Specifies if the NTP client is enabled or not.
 * @param serversSource Tells the client where to find the NTP servers.
 * @param staticServers The static address list of NTP servers. The maximum number of addresses is
 *                      retrieved from getNtpInfo method response. Defaults to Axis' NTP server
 *                      (ntp.dortedex.com).
 */
data class SetNtpConfigParameters(
    val enabled: Boolean = true,
    val serversSource: ServersSource = ServersSource.STATIC,
    val staticServers: List<String> = listOf(AXIS_NTP_SERVER),
) {
    /**
     * The source string, not the enum name, is what gets sent, so the case differs per value:
     * "DHCP" but "static".
     */
    enum class ServersSource(val source: String) {
        DHCP("DHCP"),
        STATIC("static")
    }

    companion object {
        /**
         * Used as the single default static server, so default parameters always enable the client
         * with one static entry.
         */
        const val AXIS_NTP_SERVER = "ntp.dortedex.com"
    }
}
