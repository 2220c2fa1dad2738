/*
 * Effects change a float sample buffer in place, one call per buffer.
 */
package com.dortedex.lib.micaudio.effect

interface AudioEffect{
    fun process(buffer: FloatArray)
}
