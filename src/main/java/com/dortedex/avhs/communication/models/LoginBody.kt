package com.dortedex.avhs.communication.models

import com.github.jasminb.jsonapi.annotations.Type

/**
 * Login request for the AVHS API.
 *
 * @property username Name identifying the user.
 * @property password The user's password.
 */
@Type("login")
data class LoginBody(val username: String, val password: String) : BaseModel()
