/*
 * Represents a version that could not be determined, as a single instance that sorts above every
 * known version. It is written to a parcel as its numbers and mapped back to that instance when
 * read.
 */
package com.dortedex.lib.data

import android.os.Parcel

class UnknownVersion private constructor() : Version(
    Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE, 0, "") {

    override val asString: String = "Unknown version"

    /**
     * Returns 1 against any other version. Version.compareTo negates this for the reverse call, so
     * the ordering stays consistent.
     */
    override fun compareTo(otherVersion: Version): Int {
        return if (otherVersion is UnknownVersion) 0 else 1
    }

    override fun toString(): String {
        return "Version(Unknown)"
    }

    /**
     * Written as its numbers, which Creator reads back as [PARCELLED] and maps to [VERSION].
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = super.writeToParcel(parcel, flags)

    companion object {
        val VERSION = UnknownVersion()
        // Version.equals compares classes, so only a plain Version read from a parcel matches
        // this.
        internal val PARCELLED = Version(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE, 0, "")
    }
}
