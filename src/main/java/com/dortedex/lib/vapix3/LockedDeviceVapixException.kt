/*
 * VapixException subclass that passes its detail message straight to the parent.
 */
package com.dortedex.lib.vapix3

class LockedDeviceVapixException(detailMessage: String): VapixException(detailMessage)
