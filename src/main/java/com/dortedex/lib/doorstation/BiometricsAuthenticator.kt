/*
 * Decides whether biometric authentication can be used and, if it can, shows the prompt that
 * guards an action. isBiometricAuthPossible checks the manufacturer allow-list in the companion
 * object before it asks BiometricManager, and it returns true only on BIOMETRIC_SUCCESS.
 * showBiometricAuthenticationDialog reports the result to the given BiometricProtectedAction: it
 * calls execute on success and failed on error. MainExecutor posts these callbacks to the main
 * thread.
 */
package com.dortedex.lib.doorstation

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.Executor

class BiometricsAuthenticator(private val fragmentActivity: FragmentActivity) {

    /**
     * Checks whether it is possible to use Biometrics authentication
     *
     * @return true if possible, otherwise false.
     */

    fun isBiometricAuthPossible(): Boolean {
        // If the device's manufacturer isn't supported, return false immediately.
        if (Build.MANUFACTURER.lowercase() !in supportedManufacturers) {
            AxisLog.d("Biometrics not supported by device, proceeding without authentication.")
            return false
        }

        val biometricManager = BiometricManager.from(fragmentActivity)
        // Statuses not matched below, such as any other error code, are not logged and also fall
        // through to false.
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                return true
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                AxisLog.d("No biometric hardware on this device.")
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                AxisLog.d("Biometric HW unavailable.")
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                AxisLog.d("The user has not registered biometric credentials")
            }
        }
        return false
    }

    /**
     * Used to show the Biometrics authentication prompt.
     * @param title What should be printed as title in the prompt.
     * @param action To be executed when authentication was successful
     */

    fun showBiometricAuthenticationDialog(title: String, action: BiometricProtectedAction) {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(fragmentActivity.getText(android.R.string.cancel))
            .build()
        val biometricPrompt: BiometricPrompt =
            BiometricPrompt(fragmentActivity, MainExecutor(), object :
                    BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(
                        result: BiometricPrompt.AuthenticationResult
                    ) {
                        super.onAuthenticationSucceeded(result)
                        action.execute()
                    }

                    // The library also reports a tap on the cancel button as an error, so
                    // cancelling also calls failed. A single unrecognised biometric is not handled
                    // here, and the prompt stays open.
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        action.failed()
                        AxisLog.w("Biometric authentication failed with code: $errorCode msg: $errString")
                    }
            })

        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Wraps a main-looper Handler, so every prompt callback is queued to run on the main thread
     * rather than run inline.
     */
    inner class MainExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(runnable: Runnable) {
            handler.post(runnable)
        }
    }
    /**
     * The names are lowercase to match the lowercased Build.MANUFACTURER. Any other maker gets
     * false before the hardware is queried.
     */
    companion object {
        /**
         * add manufacturers here which might support Biometrics
         */
        private val supportedManufacturers = listOf("samsung", "google")
    }
}
