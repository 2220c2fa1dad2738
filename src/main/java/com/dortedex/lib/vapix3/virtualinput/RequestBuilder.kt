/*
 * Builds the parameter map for a virtual input request from the given port and a fixed schema
 * version.
 */
package com.dortedex.lib.vapix3.virtualinput

internal object RequestBuilder {
    private const val PARAM_PORT = "port"
    private const val PARAM_SCHEMA_VERSION = "schemaversion"
    private const val PARAM_SCHEMA_VERSION_VALUE = "1"

    /**
     * The port becomes its decimal string unchecked, so zero or negative ports pass through
     * unchanged.
     */
    fun makeVirtualInputRequest(port: Int): Map<String, String> {
        return mapOf(PARAM_PORT to port.toString(), PARAM_SCHEMA_VERSION to PARAM_SCHEMA_VERSION_VALUE)
    }
}
