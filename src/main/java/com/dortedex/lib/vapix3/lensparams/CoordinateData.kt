/*
 * Holds the x and y of an optical center, and each may be null.
 */
package com.dortedex.lib.vapix3.lensparams

data class CoordinateData(
        val x: Double?,
        val y: Double?)
