/*
 * Holds provider login credentials and identifies an account by its case-folded address and
 * username alone, so equality, hashing and sort order ignore the password and letter case.
 */
package com.dortedex.avhs.data

import java.io.Serializable
import java.util.Locale

class Account(val providerAddress: String?, val username: String?, val password: String?) : Comparable<Account>, Serializable {
    /**
     * Example: address Cam.Host and user Bob give cam.hostbob, and a null part becomes the text
     * null.
     */
    val uniqueId: String = (providerAddress?.toLowerCase(Locale.US)) + username?.toLowerCase(Locale.US)

    fun hasAllData(): Boolean = !providerAddress.isNullOrEmpty() && !username.isNullOrEmpty() && !password.isNullOrEmpty()

    override fun toString(): String = "Account(providerAddress='$providerAddress', username='$username', password='<redacted>', uniqueId='$uniqueId')"

    override fun equals(other: Any?): Boolean {
        val otherAccount = other as? Account

        return uniqueId == otherAccount?.uniqueId
    }

    override fun hashCode(): Int {
        return uniqueId.hashCode()
    }

    override fun compareTo(other: Account): Int {
        return uniqueId.compareTo(other.uniqueId)
    }
}
