package com.dortedex.lib.analytics

import com.dortedex.lib.log.AxisLog
import com.facebook.network.connectionclass.ConnectionClassManager
import com.facebook.network.connectionclass.ConnectionQuality
import com.facebook.network.connectionclass.DeviceBandwidthSampler

/**
 * Hook class for monitoring connection changes for logging.
 *
 * Remember to register and unregister this class within proper lifecycle.
 */
object ConnectionQualityManager : ConnectionClassManager.ConnectionClassStateChangeListener {

    var connectionQuality = ConnectionQuality.UNKNOWN

    var connectionQualityListener: ConnectionQualityListener? = null

    interface ConnectionQualityListener {
        /**
         * Called if registered as [connectionQualityListener] and the connection quality changes.
         * Use the [newQuality] argument.
         */
        fun connectionChanged(newQuality: ConnectionQuality)
    }

    /**
     * Called if the registered [ConnectionClassManager] has change the quality of the speed.
     *
     * @param bandwidthState the new quality state.
     */
    override fun onBandwidthStateChange(bandwidthState: ConnectionQuality) {
        // The state is updated only inside the listener block. While no listener is set, a change
        // is neither delivered nor remembered.
        if (connectionQuality == bandwidthState) {
            return
        }

        connectionQualityListener?.let {
            AxisLog.d("Connection quality has changed from $connectionQuality to -> $bandwidthState")
            it.connectionChanged(bandwidthState)

            // This runs after the callback, so connectionQuality still holds the old value while
            // the listener is being notified.
            connectionQuality = bandwidthState
        }
    }

    /**
     * Start listening for connection changes and sets the current [connectionQualityListener]. To
     * unregister call [unregisterForConnectionQualityChange]
     *
     * @param connectionQualityListener [connectionQualityListener] to listen for connection changes.
     */
    fun registerForConnectionQualityChange(connectionQualityListener: ConnectionQualityListener) {
        AxisLog.d("Registered as listener for connection changes")
        this.connectionQualityListener = connectionQualityListener
        // Registration happens before sampling starts, so the first samples already reach this
        // listener.
        ConnectionClassManager.getInstance().register(this)
        DeviceBandwidthSampler.getInstance().startSampling()
    }

    /**
     * Clears the current [connectionQualityListener] and unregisters itself.
     */
    fun unregisterForConnectionQualityChange() {
        AxisLog.d("Unregistered as listener for connection changes")
        // Sampling is stopped before the listener is removed, which is the reverse of the order
        // used in register.
        DeviceBandwidthSampler.getInstance().stopSampling()
        ConnectionClassManager.getInstance().remove(this)
        connectionQualityListener = null
    }
}
