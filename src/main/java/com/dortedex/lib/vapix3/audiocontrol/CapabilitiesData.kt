/*
 * Holds the volume ranges read from a capabilities reply, in the order they appear in the reply.
 */
package com.dortedex.lib.vapix3.audiocontrol

data class CapabilitiesData(val volumeRanges: List<VolumeRangeData>)
