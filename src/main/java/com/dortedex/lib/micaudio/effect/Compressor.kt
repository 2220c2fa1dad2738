package com.dortedex.lib.micaudio.effect

import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow

/**
 * Downward compressor with a soft knee, keeping running state across calls, so one instance serves
 * one stream.
 */
class Compressor(
    private val sampleRate: Int = 16000,
    private val attackMillis: Float = 10f,
    private val releaseMillis: Float = 50f,
    private val kneeDb: Float = 1f,
    private val thresholdDb: Float = -25f,
    private val ratio: Float = 2f,
):AudioEffect {

    private val kneeMin: Float by lazy { dbToLinear( thresholdDb - kneeDb ) }
    private val kneeMax: Float by lazy { dbToLinear( thresholdDb + kneeDb ) }

    /**
     * ln(9) per time constant means the envelope covers about 90% of a step within attackMillis;
     * at 16000 Hz and 10 ms that is 160 samples.
     */
    private val attackFactor: Float by lazy { exp(-ln(9.0) / (sampleRate * attackMillis * 0.001)).toFloat() }
    private val releaseFactor: Float by lazy { exp(-ln(9.0) / (sampleRate * releaseMillis * 0.001)).toFloat() }

    private val rollingRMS: RollingRMS by lazy { RollingRMS() }

    private var squaredSampleSum = 0f
    private var rmsLevel = 0f
    private var targetLevel = 0f
    private var smoothedGain = 0f
    private var computedGain = 0f
    private var count = 0L

    // Cache values to avoid calculating them repeatedly when processing buffers
    private var ratioFactor = (ratio - 1) / ratio
    /**
     * Gain smoothing reuses the attack factor scaled by 1/4, so it follows the computed gain much
     * faster than the level does.
     */
    private var attackFraction = attackFactor * INVERSE_RMS_CALCULATION_FREQUENCY
    private var inverseAttackFraction = 1f - attackFraction

    companion object {
        const val RMS_CALCULATION_FREQUENCY = 4
        const val INVERSE_RMS_CALCULATION_FREQUENCY = 1f / RMS_CALCULATION_FREQUENCY
    }

    override fun process(buffer: FloatArray) {
        buffer.forEachIndexed { index, value ->
            // Accumulate square for RMS
            squaredSampleSum += (value * value)

            // The level envelope moves every sample, but rmsLevel only changes every fourth
            // sample.
            if( rmsLevel > targetLevel) {
                // Level is currently above target, use attack time to lower it
                targetLevel = (targetLevel * attackFactor) + ( rmsLevel * (1 - attackFactor ) )
            } else if ( rmsLevel < targetLevel ) {
                // Level is currently lower than target, use release time to increase it
                targetLevel = (targetLevel * releaseFactor) + ( rmsLevel * (1 - releaseFactor) )
            }

            count++

            // Process each 4th sample
            if ( count % RMS_CALCULATION_FREQUENCY == 0L) {
                // Get RMS for a 64 sample block
                rmsLevel = rollingRMS.calculateRMS(squaredSampleSum * INVERSE_RMS_CALCULATION_FREQUENCY)
                squaredSampleSum = 0f

                computedGain = when {
                    targetLevel <= kneeMin -> {
                        // Level is well below knee, just apply default gain
                        1f
                    }
                    // Within the knee the dB reduction rises quadratically from zero at kneeMin;
                    // the formula divides by kneeDb, so kneeDb must not be zero.
                    targetLevel < kneeMax -> {
                        // Level is between knee min and max. Apply soft knee
                        val squaredDbDiff = (thresholdDb - kneeDb - linearToDb(targetLevel))
                            .div(kneeDb)
                            .let { it * it }
                        val dbGain = (-ratioFactor) * kneeDb * squaredDbDiff * 0.25f

                        dbToLinear(dbGain)
                    }
                    else -> {
                        // Above the knee, with ratio 2 and threshold -25 dB, a level of -15 dB
                        // gives -5 dB of gain.
                        val dbGain = ((thresholdDb - linearToDb(targetLevel)) * ratioFactor)
                        dbToLinear(dbGain)
                    }
                }
            }

            // Smooth the calculated gain value
            smoothedGain = (attackFraction * smoothedGain ) + (inverseAttackFraction * computedGain )
            // Apply the gain to the incoming sample
            buffer[index] =  value * smoothedGain
        }
    }

    private fun dbToLinear(value: Float): Float = 10.0.pow(value / 20.0).toFloat()

    private fun linearToDb(value: Float): Float = (20 * log10(value)).toFloat()
}
