/*
 * Wraps an ApiError with an optional detail message and cause, so callers can branch on apiError.
 * When no detail message is given, the error's own message is used instead.
 */
package com.dortedex.avhs.communication

/**
 * ApiError specific exception.
 */
open class ApiErrorException(val apiError: ApiError = ApiError.GENERIC,
                             detailedMessage: String? = null,
                             throwable: Throwable? = null) : Exception(detailedMessage, throwable) {

    constructor(apiError: ApiError) : this(apiError, null, null)

    constructor(apiError: ApiError, detailedMessage: String) : this(apiError, detailedMessage, null)

    constructor(apiError: ApiError, throwable: Throwable) : this(apiError, null, throwable)

    /**
     * A null or empty detail message falls back to apiError.message, which itself returns the enum
     * name when no message has been set.
     */
    override val message: String?
        get() = if (super.message.isNullOrEmpty()) {
            apiError.message
        } else super.message

    override fun toString(): String {
        return "ApiErrorException(ApiError: $apiError, cause: ${cause?.message}, message:\u00a0$message)"
    }
}
