/*
 * Open base class giving models an optional id, marked with the jsonapi @Id annotation.
 */
package com.dortedex.avhs.communication.models

import com.github.jasminb.jsonapi.annotations.Id

open class BaseModel(
        @Id val id: String? = null
)
