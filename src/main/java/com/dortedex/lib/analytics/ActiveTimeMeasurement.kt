/*
 * Adds up only the milliseconds spent active, as toggled through currentlyActive, and reports that
 * sum with the total time since the start. Starting active counts from construction, because
 * lastStartTime begins at initialTimestamp.
 */
package com.dortedex.lib.analytics

import android.os.Bundle

class ActiveTimeMeasurement(
    timeProvider: TimeProvider,
    private val activeTimeParamName: String,
    active: Boolean
) : Measurement(timeProvider) {

    private var lastStartTime = initialTimestamp
    private var activeTime = 0L

    var currentlyActive: Boolean = active
        set(value) {
            // Ignoring a repeated value keeps a second true from restarting the interval and a
            // second false from counting it twice.
            if (value == field) {
                return
            }

            field = value
            if (field) {
                lastStartTime = timeProvider.currentTimeMillis()
            } else {
                activeTime += timeProvider.currentTimeMillis() - lastStartTime
            }
        }

    override fun getMeasurement(lastDurationParamName: String): Bundle {
        val bundle = Bundle()
        bundle.putString(Measurement.MEASUREMENT_TYPE_PARAM_NAME, getType().toString())
        // Going inactive first folds any open interval into activeTime. Example: active from 200
        // and stopped at 500 adds 300.
        currentlyActive = false
        bundle.putLong(activeTimeParamName, activeTime)
        bundle.putLong(lastDurationParamName, timeProvider.currentTimeMillis() - initialTimestamp)
        return bundle
    }

    override fun getType(): MeasurementType = MeasurementType.ACTIVE
}
