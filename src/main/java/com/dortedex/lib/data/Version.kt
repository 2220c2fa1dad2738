package com.dortedex.lib.data

import android.os.Parcel
import android.os.Parcelable
import com.dortedex.lib.log.AxisLog
import java.io.Serializable
import java.util.IllegalFormatException
import java.util.UnknownFormatConversionException
import java.util.regex.Pattern

/**
 * Class for representing a version. The version is expected to consist of a major, minor, patch and
 * release numbers. An optional prefix to what's displayed to users may be set with the [prefix].
 */
@Suppress("SpellCheckingInspection")
open class Version @JvmOverloads constructor(
    val major: Int,
    val minor: Int,
    val patch: Int = 0,
    val release: Int = 0,
    val prefix: String = "",
) : Comparable<Version>, Parcelable, Serializable {

    /**
     * For Version(1, 2, 3, 4, "beta") this gives "beta-1.2.3-4"; release 0 and an empty prefix are
     * left out.
     */
    open val asString: String =
        (if (prefix.isEmpty()) "" else "$prefix-") +
                "$major.$minor.$patch" +
                if (release != 0) "-$release" else ""

    /**
     * Tells if this Version is greater than or equal to another Version by simulating
     * `this >= otherVersion`. Convenience function for calling [compareTo] >= 0.
     *
     * @param otherVersion - The other Version to compare to this Version.
     * @return True if otherVersion is less than or equal to this Version, otherwise false.
     */
    fun isGreaterThanOrEqual(otherVersion: Version): Boolean {
        return compareTo(otherVersion) >= 0
    }

    /**
     * @param otherVersion - The version to compare.
     * @return True if the other version has the same major version.
     */
    fun hasSameMajor(otherVersion: Version): Boolean {
        return major == otherVersion.major
    }

    /**
     * Performs [compareTo] of the two versions if the [prefix] is the same.
     *
     * @param otherVersion - The other [Version] instance to compare to.
     * @return The value 0 if this Version is equal to otherVersion; a value greater than 0 if this
     * Version is greater than otherVersion; and a value less than 0 if this Version is less than
     * otherVersion. Or null if prefixes don't match.
     */
    fun compareToWithPrefix(otherVersion: Version): Int? {
        // Unlike compareTo, differing non-empty prefixes give null instead of a numeric result.
        return if (prefix != otherVersion.prefix) null
        else compareTo(otherVersion)
    }

    /**
     * Compares the version with another version. The version is compared by [prefix] first then by
     * [major], [minor], [patch] and lastly by [release].
     *
     * An empty [prefix] is always considered least (unless both are empty) than Version's with a
     * prefix.
     *
     * @param other - The other Version to be compared to this one.
     * @return The value 0 if this Version is equal to otherVersion; a value greater than 0 if this
     * Version is greater than otherVersion; and a value less than 0 if this Version is less than
     * otherVersion.
     */
    override fun compareTo(other: Version): Int = when {
        other is UnknownVersion && this !is UnknownVersion -> -other.compareTo(this)
        // Prefix presence decides before any number: "1.0" sorts below "x-0.1".
        prefix.isEmpty() && other.prefix.isNotEmpty() -> -1
        prefix.isNotEmpty() && other.prefix.isEmpty() -> 1

        // Subtraction can overflow for values far apart; UnknownVersion's Int.MAX_VALUE against a
        // negative number would flip the sign, but it overrides compareTo.
        major != other.major -> major - other.major
        minor != other.minor -> minor - other.minor
        patch != other.patch -> patch - other.patch
        else -> release - other.release
    }

    /**
     * @return A string representation of all the version's fields.
     */
    override fun toString(): String =
        "Version(major=$major, minor=$minor, patch=$patch, release=$release, prefix='$prefix')"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match keeps a Version from ever equalling an UnknownVersion or another
        // subclass.
        if (javaClass != other?.javaClass) return false
        other as Version
        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false
        if (release != other.release) return false
        if (prefix != other.prefix) return false
        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        result = 31 * result + release
        result = 31 * result + prefix.hashCode()
        return result
    }


    override fun describeContents(): Int = 0

    /**
     * Field order must match Creator.createFromParcel exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(major)
            writeInt(minor)
            writeInt(patch)
            writeInt(release)
            writeString(prefix)
        }
    }

    companion object {
        @JvmField
        val UNKNOWN_VERSION: UnknownVersion = UnknownVersion.VERSION

        @JvmField
        val ZERO_VERSION: Version = Version(0, 0)

        /**
         * Group 1 is the prefix before the last dash that still leaves a number.number; groups 2
         * and 3 are major and minor; group 4 is patch; group 5 is the first number after a later
         * dot or dash, used as release. "1.2-trunk-234" gives release 234.
         */
        private val VERSION_PATTERN = Pattern.compile("(?:(.*)-)?(\\d+)\\.(\\d+)(?:\\.?(\\d+)?(?:[.-].*?(\\d+))?)?.*")

        @JvmField
        val CREATOR: Parcelable.Creator<Version> = Creator()

        /**
         * Creates a version from a string, the string must follow the pattern:
         * `[prefix-][major].[minor][.][patch]...` where [patch] may be prefixed with an extra [.]
         * The [prefix] is not considered part of the version and will only be saved in the
         * [prefix] variable.
         *
         * Multi dot version strings such as `0.0.0.0` will interpret the third number as the
         * patch number and the fourth number as the release number.
         *
         * *Example input*:<br></br>
         * 1.2<br></br>
         * 1.2-trunk-234<br></br>
         * TestVersion-1.2-alpha-trunk-234
         *
         * @param version - A properly formatted version String.
         * @return A [Version] object.
         * @throws UnknownFormatConversionException If the version string couldn't be parsed.
         */
        @JvmStatic
        @Throws(IllegalFormatException::class)
        fun fromString(version: String): Version {
            val matcher = VERSION_PATTERN.matcher(version)
            // matches() requires the whole string to fit, but the trailing ".*" accepts any tail.
            if (!matcher.matches()) {
                throw UnknownFormatConversionException("String could not be parsed to a Version: $version")
            }
            val prefix = matcher.group(1) ?: ""
            // Digit runs too long for Int make toInt throw NumberFormatException, which is not an
            // IllegalFormatException.
            val major = matcher.group(2).toInt()
            val minor = matcher.group(3).toInt()
            val patch = matcher.group(4)?.toInt() ?: 0
            val release = matcher.group(5)?.toInt() ?: 0
            return Version(major, minor, patch, release, prefix)
        }

        /**
         * Creates a version from a string, the string must follow the pattern:
         * `[prefix-][major].[minor][.][patch]...` where [patch] may be prefixed with an extra [.]
         * The [prefix] is not considered part of the version and will only be saved in the
         * [prefix] variable.
         *
         * Multi dot version strings such as `0.0.0.0` will interpret the third number as the
         * patch number and the fourth number as the release number.
         *
         * *Example input*:<br></br>
         * 1.2<br></br>
         * 1.2-trunk-234<br></br>
         * TestVersion-1.2-alpha-trunk-234
         *
         * If version is null or could not be parsed [UNKNOWN_VERSION] is returned.
         *
         * @param version - A properly formatted version String
         * @return A [Version] object
         */
        @JvmStatic
        fun fromStringAllowUnknownVersion(version: String?): Version =
            version?.let {
                // Only IllegalFormatException falls back to UNKNOWN_VERSION; other exceptions from
                // fromString propagate.
                try {
                    fromString(it)
                } catch (e: IllegalFormatException) {
                    AxisLog.d("The string version: $version is considered to be an unknown version.")
                    UNKNOWN_VERSION
                }
            } ?: UNKNOWN_VERSION
    }

    class Creator : Parcelable.Creator<Version> {
        override fun createFromParcel(parcel: Parcel): Version {
            return parcel.run {
                // Read order mirrors writeToParcel: major, minor, patch, release, prefix.
                Version(readInt(), readInt(), readInt(), readInt(), readString() ?: "")
                    .let { if (it == UnknownVersion.PARCELLED) UNKNOWN_VERSION else it }
            }
        }

        override fun newArray(size: Int): Array<Version?> {
            return arrayOfNulls(size)
        }
    }
}
