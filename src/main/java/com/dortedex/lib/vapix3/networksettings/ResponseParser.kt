/*
 * Turns a getNetworkInfo JSON response into a list of switch port addresses. getConnectedSerials
 * first checks the response with validateNotVapixError. It then takes the switchPort object of
 * every device whose type is switchPort and flattens their remoteAddresses into one list.
 */
package com.dortedex.lib.vapix3.networksettings

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import com.dortedex.lib.vapix3.NotFoundVapixException
import com.dortedex.lib.vapix3.extensions.toList
import com.dortedex.lib.vapix3.extensions.validateNotVapixError

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

/**
 * A helper class for parsing the responses from the Network Settings functionality of VAPIX.
 */
internal object ResponseParser {

    private const val KEY_DATA = "data"
    private const val KEY_DEVICES = "devices"
    private const val KEY_REMOTE_ADDRESSES = "remoteAddresses"
    private const val KEY_SWITCH_PORT = "switchPort"
    private const val KEY_TYPE = "type"

    private const val VALUE_SWITCH_PORT = "switchPort"

    fun getConnectedSerials(response: JSONObject): List<String> = runCatching {

        response.validateNotVapixError()

        val devices = response
            .getJSONObject(KEY_DATA)
            .getJSONArray(KEY_DEVICES)

        val switchPortInfos = getSwitchPortInfos(devices)
        // An empty result means no device reported switch port data; this exception passes
        // unchanged through the rethrow below.
        if (switchPortInfos.isEmpty()) {
            throw NotFoundVapixException("No switchPort information provided in response")
        }

        // Each address is normalized, e.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF"; Locale.ROOT
        // keeps upper-casing the same in every locale.
        switchPortInfos.map { switchPortInfo ->

            switchPortInfo.getJSONArray(KEY_REMOTE_ADDRESSES)
                .toList<String>()
                .map { macAddress -> macAddress.replace(":", "").uppercase(Locale.ROOT) }

        }.flatten()

    }.getOrElse {

        // Missing keys or wrongly typed entries surface as JSONException or ClassCastException and
        // are wrapped as invalid responses; other errors propagate as thrown.
        when (it) {
            is JSONException, is ClassCastException -> throw InvalidServerResponseVapixException(it)
            else -> throw it
        }
    }

    private fun getSwitchPortInfos(devices: JSONArray): List<JSONObject> =
        devices.toList<JSONObject>()
            .filter { it.getString(KEY_TYPE) == VALUE_SWITCH_PORT }
            .map { it.getJSONObject(KEY_SWITCH_PORT) }
}
