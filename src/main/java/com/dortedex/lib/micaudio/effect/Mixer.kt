/*
 * Runs a short sample buffer through each effect in order, as floats scaled by 1/32767, then
 * writes the results back into the same array.
 */
package com.dortedex.lib.micaudio.effect

import kotlin.ranges.coerceIn

class Mixer(
    vararg private val audioEffects: AudioEffect
) {

    companion object {
        const val INVERSE_SHORT_MAX_FACTOR = 32767f
        const val SHORT_MAX_FACTOR = 1f/32767f
    }

    fun process(buffer: ShortArray) {
        val floatBuffer = FloatArray(buffer.size) {SHORT_MAX_FACTOR * buffer[it]}

        audioEffects.forEach {
            it.process(floatBuffer)
        }

        // Clamping stops boosted samples from wrapping on conversion to Short.
        buffer.forEachIndexed { index, _ ->
            buffer[index] = (floatBuffer[index] * INVERSE_SHORT_MAX_FACTOR).coerceIn(Short.MIN_VALUE.toFloat(), Short.MAX_VALUE.toFloat()).toInt().toShort()
        }

    }
}
