package com.dortedex.avhs.communication

/**
 * Thrown when trying to convert API model to Generic model
 */
internal class ModelConversionException(type: String? = null, modelClass: Class<*>)
    : ApiErrorException(ApiError.API_MODEL_CONVERSION, "Could not convert " + type + " for " +
    modelClass.simpleName + " response")
