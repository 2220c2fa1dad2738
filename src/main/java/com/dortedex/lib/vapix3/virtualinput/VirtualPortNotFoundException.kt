/*
 * Signals that the device reported the virtual-port-not-found error code.
 */
package com.dortedex.lib.vapix3.virtualinput

import com.dortedex.lib.vapix3.VapixException

class VirtualPortNotFoundException : VapixException {
    constructor(message: String?) : super(message)
}
