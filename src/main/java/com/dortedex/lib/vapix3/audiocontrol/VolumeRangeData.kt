/*
 * Holds the minimum and maximum volume values for one unit.
 */
package com.dortedex.lib.vapix3.audiocontrol

data class VolumeRangeData(
		val unit: String,
		val minValue: Int,
		val maxValue: Int
)
