/*
 * Request body that carries several device ids in one deviceid array field.
 */
package com.dortedex.avhs.communication.models

data class DeviceIdsBody(val deviceid: Array<String>)
