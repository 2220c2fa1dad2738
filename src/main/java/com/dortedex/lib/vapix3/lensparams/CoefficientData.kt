/*
 * Holds one named radial distortion coefficient, and either field may be null.
 */
package com.dortedex.lib.vapix3.lensparams

data class CoefficientData(
    val name: String?,
    val value: Double?)
