/*
 * VapixException subclass that passes its message unchanged to the parent constructor.
 */
package com.dortedex.lib.vapix3

class VersionNotSupportedVapixException (message: String): VapixException(message)
