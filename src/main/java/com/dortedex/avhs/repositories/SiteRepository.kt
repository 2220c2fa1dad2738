/*
 * Keeps one shared list of Site objects that updateSites replaces under a lock, sorts and logs,
 * while findSite returns the first entry with a matching siteId, or null.
 */
package com.dortedex.avhs.repositories

import com.dortedex.avhs.data.Site
import com.dortedex.lib.log.AxisLog

class SiteRepository {

    companion object {
        @JvmStatic
        val sites: MutableList<Site> = ArrayList()

        @JvmStatic
        @Synchronized
        fun updateSites(newSites: List<Site>) {
            sites.clear()
            sites.addAll(newSites)
            // Sorting uses Site's own natural ordering.
            sites.sort()
            logSites()
        }

        private fun logSites() {
            AxisLog.d("Sites updated for current account: ")
            sites.forEach {
                AxisLog.i("Site: ${it.siteId} with display name: ${it.name}")
            }
        }

        @JvmStatic
        fun findSite(siteId: Int) = sites.find { it.siteId == siteId }

    }
}
