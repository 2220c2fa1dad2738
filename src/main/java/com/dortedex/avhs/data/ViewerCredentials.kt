/*
 * Holds a viewer's user name and password as an immutable pair.
 */
package com.dortedex.avhs.data

data class ViewerCredentials(val user: String, val password: String)
