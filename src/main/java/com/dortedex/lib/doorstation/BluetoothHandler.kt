package com.dortedex.lib.doorstation

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice

object BluetoothHandler {

    /**
     * Attempt to determine if the Bluetooth device is a headset or other handsfree type of device.
     *
     * @param bluetoothDevice - The Bluetooth device to check
     * @return true if the Bluetooth device is a headset of handsfree type
     */
    fun checkIfDeviceIsHeadsetHandsfree(bluetoothDevice: BluetoothDevice): Boolean {
        // Only the device class is compared, so a headset reporting a different class, such as a
        // car kit, returns false.
        val bluetoothClass = bluetoothDevice.bluetoothClass
        return bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
    }
}
