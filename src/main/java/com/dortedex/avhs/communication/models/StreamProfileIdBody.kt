package com.dortedex.avhs.communication.models

/**
 * A body holding a stream profile id.
 */
data class StreamProfileIdBody(val streamprofileid: Int)
