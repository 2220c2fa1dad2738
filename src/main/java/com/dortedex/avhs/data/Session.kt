/*
 * Wraps the token string that identifies a session.
 */
package com.dortedex.avhs.data

data class Session(val token: String)
