/*
 * Passing right before left makes the order descending, so sorting puts the best profile first.
 * For example, two H.264 profiles at 1920x1080 and 1280x720 sort in that order.
 */
package com.dortedex.avhs.data

/**
 * Orders live profiles best first: H.264 before other codecs, then by pixel count, then by frame rate.
 */
class LiveStreamProfileComparator : Comparator<StreamProfile> {
    override fun compare(left: StreamProfile, right: StreamProfile): Int = compareValuesBy(right, left,
            { it.codec == StreamProfile.Codec.H264 }, { it.resolutionWidth * it.resolutionHeight }, { it.framerate })
}
