/*
 * Describes how a camera image is dewarped: five lens-distortion and optical-center values plus a
 * tilt orientation, read from JSON keys such as "LensParameters" through kotlinx.serialization and
 * passed between Android components as a Parcelable. The tilt arrives as a raw Int that stays
 * private. Callers read it through getTiltOrientation, which maps it onto the enum, and equality
 * and hashing also use that mapped enum rather than the raw number.
 */
package com.dortedex.lib.streaming.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class DewarpInfo(
    @SerialName("LensParameters")
    val lensParameters: LensParameters,
    @SerialName("TiltOrientation")
    private val tiltOrientation: Int
) : Parcelable {

    fun getTiltOrientation(): TiltOrientation = TiltOrientation.from(tiltOrientation)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DewarpInfo

        if (lensParameters.radialDistortionX != other.lensParameters.radialDistortionX) return false
        if (lensParameters.radialDistortionY != other.lensParameters.radialDistortionY) return false
        if (lensParameters.radialDistortionZ != other.lensParameters.radialDistortionZ) return false
        if (lensParameters.opticalCenterX != other.lensParameters.opticalCenterX) return false
        if (lensParameters.opticalCenterY != other.lensParameters.opticalCenterY) return false

        // Compares the mapped enums, so raw tilts 1 and -90 both give CEILING and count as equal.
        return getTiltOrientation() == other.getTiltOrientation()
    }

    override fun hashCode(): Int {
        // toInt truncates, so 0.2 and 0.9 add the same amount. radialDistortionX is not mixed in,
        // so objects differing only there share a hash while staying unequal.
        var result = lensParameters.radialDistortionY.toInt() + 31
        result = 31 * result + lensParameters.radialDistortionZ.toInt()
        result = 31 * result + lensParameters.opticalCenterX.toInt()
        result = 31 * result + lensParameters.opticalCenterY.toInt()
        result = 31 * result + getTiltOrientation().ordinal
        return result
    }

    enum class TiltOrientation(val value: Int) {
        /** Unknown or not applicable. */
        NOT_APPLICABLE(-1),
        /** From ceiling */
        CEILING(-90),
        /** From desk top up */
        DESK(90),
        /** From wall */
        WALL(0);

        companion object {
            // Accepts either the ordinal or the tilt value in degrees
            fun from(tiltOrientation: Int) = when (tiltOrientation) {
                // Branches are tried in order: 1 or -90 gives CEILING, 2 or 90 gives DESK, and 3
                // or 0 gives WALL. -1 and any other value fall to NOT_APPLICABLE.
                CEILING.ordinal, CEILING.value -> CEILING
                DESK.ordinal, DESK.value -> DESK
                WALL.ordinal, WALL.value -> WALL
                else -> NOT_APPLICABLE
            }
        }
    }

    @Serializable
    @Parcelize
    data class LensParameters(
        @SerialName("RadialDistortionX")
        val radialDistortionX: Double,
        @SerialName("RadialDistortionY")
        val radialDistortionY: Double,
        @SerialName("RadialDistortionZ")
        val radialDistortionZ: Double,
        @SerialName("OpticalCenterX")
        val opticalCenterX: Double,
        @SerialName("OpticalCenterY")
        val opticalCenterY: Double,
    ) : Parcelable

}
