/*
 * Returns the RMS over the last windowSize squared values, kept in a circular buffer with a
 * running sum.
 */
package com.dortedex.lib.micaudio.effect

import kotlin.math.sqrt

class RollingRMS(private val windowSize: Int = 64 ) {
    private var position = 0
    private var sum = 0f
    private val buffer: FloatArray by lazy { FloatArray(windowSize) }

    fun calculateRMS(squaredSample: Float): Float {
        sum -= buffer[position % windowSize]

        sum += squaredSample
        // Clears float drift left behind by repeated subtraction.
        if(sum < 0.000001) sum = 0f

        buffer[position++ % windowSize] = squaredSample
        return sqrt(sum / windowSize)
    }
}
