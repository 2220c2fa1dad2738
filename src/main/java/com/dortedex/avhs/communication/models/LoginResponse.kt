package com.dortedex.avhs.communication.models

import com.dortedex.avhs.communication.ModelConversionException
import com.dortedex.avhs.data.Session
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.github.jasminb.jsonapi.annotations.Type

/**
 * Login response from the AVHS API.
 *
 * @property token Token to be used in subsequent request for authentication.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Type("auth")
data class LoginResponse(val token: String? = null): BaseModel(), ApiModellable<Session> {
    /**
     * Converts the response to a session; a missing token throws ModelConversionException naming
     * the "token" field, so no session is built without a token.
     */
    override fun toModel(): Session {
        return Session(token ?: throw ModelConversionException("token", javaClass))
    }
}
