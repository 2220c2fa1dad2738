/*
 * Returns the first value of a wrapper map, or throws ModelConversionException when the map is
 * empty.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.communication.ModelConversionException

@Throws(ModelConversionException::class)
fun <T> unwrap(wrapper: Map<String, T>, name: String, clazz: Class<*>): T {
    return wrapper.values.firstOrNull() ?: throw ModelConversionException(name, clazz)
}
