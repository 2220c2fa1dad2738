package com.dortedex.lib.analytics

import android.os.Bundle
import java.util.Locale

abstract class Measurement(protected val timeProvider: TimeProvider) {

    companion object {
        const val MEASUREMENT_TYPE_PARAM_NAME = "measurement_type"
    }

    enum class MeasurementType {
        ABSOLUTE, RELATIVE, ACTIVE;

        override fun toString(): String = name.lowercase(Locale.US)
    }

    /**
     * Laps are kept in the order they are added. Relative results depend on this order.
     */
    private val lapTimesList: ArrayList<Pair<String, Long>> = arrayListOf()
    /**
     * A read-only view over the same list, so subclasses can read laps but cannot add them.
     */
    val lapTimes: List<Pair<String, Long>> = lapTimesList
    /**
     * Captured once, when the measurement is constructed, which is when it is started.
     */
    val initialTimestamp = timeProvider.currentTimeMillis()

    /**
     * Mark a lap time in the measurement. Will use the [lapTimeKey] as the key name of the measurement in the end log Bundle.
     * Use only key names that will be parsed as valid parameter names.
     *
     * @param lapTimeKey the key name of the measurement you release the duration.
     */
    fun logLapTime(lapTimeKey: String) = lapTimesList.add(Pair(lapTimeKey, timeProvider.currentTimeMillis()))

    /**
     * Stops the measurement and would return a [Bundle] with the measurements. In the bundle all measured lap times will be
     * included as parameter, with the lap time param key name as key of the parameter. Also, including the duration of the total measurement which would default name
     * "time".
     *
     * @param lastDurationParamName used the specific type of logging and which what it needs to be set.
     */
    abstract fun getMeasurement(lastDurationParamName: String): Bundle

    /**
     * @return the measurement type for the implementation.
     */
    abstract fun getType(): MeasurementType
}
