package com.dortedex.avhs.communication.models

import com.github.jasminb.jsonapi.annotations.Type

/**
 * Password reset request for the AVHS API.
 *
 * @property username Name identifying the user.
 * @property email User's email address.
 */
@Type("passwordReset")
data class PasswordResetBody(val username: String, val email: String): BaseModel()
