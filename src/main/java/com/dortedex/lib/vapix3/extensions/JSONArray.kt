/*
 * Copies a JSONArray's elements, in index order, into a new list cast to the element type.
 */
package com.dortedex.lib.vapix3.extensions

import org.json.JSONArray

internal inline fun <reified T>JSONArray.toList(): List<T> {
    val list = mutableListOf<T>()
    for (i in 0 until length()) {
        @Suppress("UNCHECKED_CAST")
        list.add(get(i) as T)
    }
    return list
}
