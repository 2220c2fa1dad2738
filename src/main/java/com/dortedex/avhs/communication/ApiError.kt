package com.dortedex.avhs.communication

import android.text.TextUtils

import bolts.AggregateException

import com.dortedex.lib.log.AxisLog

/**
 * General error messages returned from API.
 */
enum class ApiError private constructor(val code: Int) {

    /** Something went wrong */
    GENERIC(1),
    /** When a network request fails or times out due to no connectivity */
    CONNECTIVITY_ERROR(2),
    /** Error during SSL negotiation */
    SSL_EXCEPTION(3),
    /** When a network request is aborted by the client */
    CANCELLED(4),
    /** An exception happened during generation or parsing of a json object */
    JSON_EXCEPTION(5),
    /** Failure when converting from generation specific to generic model by means of converters, e.g. ApiModelToDeviceConverter. */
    API_MODEL_CONVERSION(6),
    /** Failure to configure the client */
    SETUP_ERROR(7),
    /** The server responded with a GONE response */
    SITE_REMOVED(100),

    /** Bad Request. Something was wrong with the request */
    BAD_REQUEST(400),
    /** When a request is not authenticated correctly */
    NOT_AUTHENTICATED(401),
    /** The request was unauthorized */
    FORBIDDEN(403),
    /** Name already exists */
    CONFLICT(409),
    /** The upload file is not a valid type */
    UNSUPPORTED_MEDIA_TYPE(415);

    /**
     * Get the message of an enum.
     * If message has not been set, it will return the name instead.
     *
     * @return message or name
     */
    var message: String? = null
        get() = if (field == null) name else field

    /**
     * Used to change the string representation of an enum.<br></br><br></br>
     *
     *
     * Use either on the global variables or on the existing object by returning it.<br></br>
     * ApiError.from(ApiError.GENERIC.code).with("something").message
     * or
     * ApiError.GENERIC.with("message").message
     *
     * @param message new string representation
     * @return this
     */
    fun with(message: String): ApiError {
        // An empty message keeps the current one, so with("") never clears a message set earlier.
        // The enum constant is shared and mutable, so a message set here is seen by every later
        // user of that constant.
        this.message = if (TextUtils.isEmpty(message)) this.message else message
        return this
    }

    companion object {

        @JvmStatic
        fun from(code: Int): ApiError {
            // Codes are unique, so at most one constant matches. Any code not listed, for example
            // 500, falls back to GENERIC.
            for (error in ApiError.values()) {
                if (error.code == code) {
                    return error
                }
            }
            return GENERIC
        }

        /**
         * If your request returns more than one error you will get an [AggregateException],
         * containing all the errors. This method returns the error of the last [ApiErrorException] among them.
         */
        @JvmStatic
        fun logAndGetSuitableApiError(exception: Exception): ApiError {
            AxisLog.w("Error: ", exception.toString())
            // Stays GENERIC when the exception carries no ApiError, including an
            // AggregateException whose inner throwables are all other types.
            var apiError = ApiError.GENERIC
            when (exception) {
                is ApiErrorException -> {
                    apiError = exception.apiError
                }
                is AggregateException -> {
                    // Each inner throwable overwrites the result, so the last ApiErrorException in
                    // the list wins and earlier ones are only logged.
                    for (throwable in exception.innerThrowables) {
                        AxisLog.w("Error: ", throwable.toString())
                        when (throwable) {
                            is ApiErrorException -> {
                                apiError = throwable.apiError
                            }
                        }
                    }
                }
            }
            return apiError
        }
    }
}
