/*
 * Holds foreground and background volume levels, each with its own unit text and mute flag.
 */
package com.dortedex.lib.vapix3.audiocontrol

data class VolumeData(
		val foregroundVolume: Int,
		val foregroundVolumeUnit: String,
		val isForegroundVolumeMute: Boolean,
		val backgroundVolume: Int,
		val backgroundVolumeUnit: String,
		val isBackgroundVolumeMute: Boolean
)
