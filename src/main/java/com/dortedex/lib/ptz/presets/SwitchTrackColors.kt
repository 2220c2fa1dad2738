/*
 * Pairs the switch track colors for the unchecked and checked states.
 */
package com.dortedex.lib.ptz.presets

class SwitchTrackColors(val presetSwitchTrackUncheckedColor: Int, val presetSwitchTrackCheckedColor: Int)
