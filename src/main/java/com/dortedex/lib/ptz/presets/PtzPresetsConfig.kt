/*
 * Carries the PTZ presets view's styling: nullable colors, including optional switch track colors,
 * plus required all-caps and rounded-corner flags.
 */
package com.dortedex.lib.ptz.presets

class PtzPresetsConfig(val presetBackgroundColor: Int?, val presetHeaderTitleColor: Int?, val presetDividerColor: Int?, val presetTextColor: Int?,
                       val presetListTitleBackgroundColor: Int?, val presetListTitleTextColor: Int?, val presetSwitchTrackColors: SwitchTrackColors?,
                       val applyPresetListTitleAllCaps: Boolean, val presetViewRoundedCorner: Boolean)
