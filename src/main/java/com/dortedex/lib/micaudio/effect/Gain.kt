/*
 * Multiplies every sample in the buffer by a fixed factor, in place.
 */
package com.dortedex.lib.micaudio.effect

class Gain(
    private val gain: Float
):AudioEffect {

    override fun process(buffer: FloatArray) {
        buffer.forEachIndexed { index, value ->
            buffer[index] = value * gain
        }
    }
}
