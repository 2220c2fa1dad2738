/*
 * Reports each lap as milliseconds since the measurement started, plus the total time since the
 * start under the caller's name. Example: start 100, laps at 150 and 300, stop at 400 gives 50,
 * 200 and 300.
 */
package com.dortedex.lib.analytics

import android.os.Bundle

class AbsoluteMeasurement(
    timeProvider: TimeProvider
) : Measurement(timeProvider) {

    override fun getMeasurement(lastDurationParamName: String): Bundle {
        val bundle = Bundle()
        bundle.putString(Measurement.MEASUREMENT_TYPE_PARAM_NAME, getType().toString())
        lapTimes.forEach {
            bundle.putLong(it.first, it.second - initialTimestamp)
        }
        bundle.putLong(lastDurationParamName, timeProvider.currentTimeMillis() - initialTimestamp)
        return bundle
    }

    override fun getType(): MeasurementType = MeasurementType.ABSOLUTE
}
