package com.dortedex.lib.analytics

import android.os.Bundle
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.ConcurrentHashMap

/**
 * Class used for measuring the duration for a part of code to run. This measure method is implemented for being used close to
 * where the code is running.
 */
object DurationLogger {

    /**
     * A concurrent map, so measurements can be started, lapped and stopped from different threads.
     */
    private val measurements = ConcurrentHashMap<String, Measurement>()

    /**
     * Start an absolute measurement. Absolute logs are measured from the same starting point.
     *
     * Lap times are measured as absolutes from the initial start. Use this measurement if the start point is the same, e.g. the activity starts and there are several
     * different tasks going on that needs to be measured and logged.
     *
     * @param measurementKey the key name of the log. Used when logging and needs to be unique.
     * @param timeProvider the time provider handling the timings.
     */
    @JvmOverloads
    fun startAbsoluteMeasurement(measurementKey: String, timeProvider: TimeProvider = TimeProvider) {
        // Starting again with an existing key replaces the old measurement and discards its laps.
        measurements[measurementKey] = AbsoluteMeasurement(timeProvider)
    }

    /**
     * Start a relative measurement. Lap times are measured from the previous log. End measurement is a relative measurement from the last log call.
     *
     * @param measurementKey the key name of the log. Used when logging and needs to be unique.
     * @param timeProvider the time provider handling the timings.
     */
    @JvmOverloads
    fun startRelativeMeasurement(measurementKey: String, timeProvider: TimeProvider = TimeProvider) {
        measurements[measurementKey] = RelativeMeasurement(timeProvider)
    }

    /**
     * Start an active time measurement.
     *
     * Handles changing the active state of the measurement. By default sets the measurement to being inactive to start with.
     * By default sets the parameter name of the active time to be "active_time". Can be set separately if needed.
     *
     * @param measurementKey the key of the measurement.
     * @param timeProvider the time provider implementation used when calculating the measurement.
     * @param activeTimeKey custom name of the active time parameter.
     * @param active start state of the measurement.
     */
    @JvmOverloads
    fun startActiveTimeMeasurement(
        measurementKey: String,
        timeProvider: TimeProvider = TimeProvider,
        activeTimeKey: String = "active_time",
        active: Boolean = false
    ) {
        measurements[measurementKey] =
            ActiveTimeMeasurement(timeProvider, activeTimeKey, active)
    }

    /**
     * Change if the active measurement should measure time or not. Only possible to change if the measurement is active type and the measurement exists.
     *
     * @param measurementKey the key name of the measurement.
     * @param active if the measurement should be active or not.
     */
    fun setActiveTimeState(measurementKey: String, active: Boolean) {
        val measurement = measurements[measurementKey]

        // A missing key and a key that belongs to a different measurement type both only log a
        // warning.
        if (measurement is ActiveTimeMeasurement) {
            measurement.currentlyActive = active
        } else {
            AxisLog.w("No measured duration for analytics with key $measurementKey could be found.")
        }
    }

    /**
     * Measure a part of the overall measurement from when the measurement was started. It will use the [measurementKey] provided to add a lap time to the
     * measurement.
     *
     * @param measurementKey the key name of the measurement, should be unique and the same as used when starting the measurement.
     * @param lapTimeKey the key name of the lap time measured.
     */
    fun lapTimeMeasurement(measurementKey: String, lapTimeKey: String) {
        val measurement = measurements[measurementKey]

        if (measurement != null) {
            measurement.logLapTime(lapTimeKey)
        } else {
            AxisLog.w("No measured duration for analytics with key $measurementKey could be found.")
        }
    }

    /**
     * Stops the measurement for the given [measurementKey] and would get return a [Bundle] with the measurements. In the bundle all measured lap times will be
     * included as parameter, with the lap time param key name as key of the parameter. Also, including the duration of the total measurement which would default name
     * "time".
     *
     * If the key does not match a measurement key null will be returned.
     *
     * @param measurementKey the key name of the measurement.
     * @param lastDurationParamName alternative param name for the end duration parameter.
     */
    @JvmOverloads
    fun stopMeasurement(measurementKey: String, lastDurationParamName: String = "time"): Bundle? {
        // The measurement is removed before it is read, so any later stop with the same key
        // returns null.
        val measurement = measurements.remove(measurementKey)

        // For an active measurement, reading the result also closes the open active stretch.
        return measurement?.getMeasurement(lastDurationParamName) ?: run {
            AxisLog.w("No measured duration for analytics with key $measurementKey could be found.")
            null
        }
    }
}
