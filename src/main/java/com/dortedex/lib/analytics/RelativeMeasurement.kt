/*
 * Reports each lap as milliseconds since the previous lap, or since the start for the first lap,
 * and the final value as the time since the last lap. Example: start 100, laps at 150 and 300,
 * stop at 400 gives 50, 150 and 100.
 */
package com.dortedex.lib.analytics

import android.os.Bundle

class RelativeMeasurement(timeProvider: TimeProvider) : Measurement(timeProvider) {
    
    override fun getMeasurement(lastDurationParamName: String): Bundle {
        val bundle = Bundle()
        bundle.putString(Measurement.MEASUREMENT_TYPE_PARAM_NAME, getType().toString())
        var lastTimestamp = initialTimestamp
        lapTimes.forEach {
            bundle.putLong(it.first, it.second - lastTimestamp)
            lastTimestamp = it.second
        }
        bundle.putLong(lastDurationParamName, timeProvider.currentTimeMillis() - lastTimestamp)
        return bundle
    }

    override fun getType(): MeasurementType = MeasurementType.RELATIVE
}
