/*
 * Carries a server version string and checks an API version against a fixed minimum. A version
 * equal to the minimum passes.
 */
package com.dortedex.avhs.data

import com.dortedex.lib.data.Version

import kotlin.jvm.JvmStatic

data class ServerInfo(val version: String) {

    companion object {
        private val MIN_GUARDIAN_VERSION = Version(4, 0, 34, 5)

        @JvmStatic
        fun isServerVersionValid(apiVersion: Version) = apiVersion.isGreaterThanOrEqual(MIN_GUARDIAN_VERSION)

    }
}
