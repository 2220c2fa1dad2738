package com.dortedex.lib.vapix3.virtualinput

import bolts.CancellationToken
import bolts.Task

import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

/**
 * A client to communicate with a device to
 * activate and deactivate virtual input.
 */
class VirtualInputClient(private val cgiClient: CgiClient = CgiClient()) {

    /**
     * Sending in a virtual port to this endpoint will activate
     * that virtual port.
     *
     * @param port The virtual port that should be activated.
     * @param vapixDevice The device to which the request will be sent.
     * @param ct CancellationToken
     * @return Returns a Task<Boolean> whose result tells whether the
     * state of the port was changed.
     */
    fun activatePort(port: Int, vapixDevice: VapixDevice, ct: CancellationToken) : Task<Boolean> {
        // Activate and deactivate send the same parameters; only the CGI path differs.
        val params = RequestBuilder.makeVirtualInputRequest(port)

        // The parser runs inside onSuccess, so its exceptions fault the returned Task instead of
        // being thrown to the caller; a failed or cancelled fetch skips parsing.
        return cgiClient.getDataAsync(vapixDevice, ACTIVATE_CGI, params, ct)
                .onSuccess {
                    // The body is decoded with the platform default charset.
                    ResponseParser.parseVirtualInputResponse(String(it.result))
                }
    }

    /**
     * Sending in a virtual port to this endpoint will
     * deactivate that virtual port.
     *
     * @param port The virtual port that should be deactivated.
     * @param vapixDevice The device to which the request will be sent.
     * @param ct CancellationToken
     * @return Returns a Task<Boolean> whose result tells whether the
     * state of the port was changed.
     */
    fun deactivatePort(port: Int, vapixDevice: VapixDevice, ct: CancellationToken) : Task<Boolean> {
        val params = RequestBuilder.makeVirtualInputRequest(port)
        return cgiClient.getDataAsync(vapixDevice, DEACTIVATE_CGI, params, ct)
                .onSuccess {
                    ResponseParser.parseVirtualInputResponse(String(it.result))
                }
    }

    private companion object {
        /**
         * Relative path with no leading slash, resolved against the device by CgiClient.
         */
        const val VIRTUAL_INPUT_PATH = "axis-cgi/virtualinput/"
        const val ACTIVATE_CGI = VIRTUAL_INPUT_PATH + "activate.cgi"
        const val DEACTIVATE_CGI = VIRTUAL_INPUT_PATH + "deactivate.cgi"
    }
}
