/*
 * Holds the error code that maps to a version-not-supported exception.
 */
package com.dortedex.lib.vapix3.extensions

internal object JsonErrorValues {
    internal const val CODE_VERSION_NOT_SUPPORTED = 4001
}
