/*
 * A new value must either be retried, as FAILED is, or be shown like all the other values.
 */
package com.dortedex.lib.multiview.stream;

/**
 * Why a stream request failed; FAILED is retried, the others are shown as a status.
 */
public enum StreamRequestStatus {
    DISCONNECTED,
    DISABLED,
    UNAUTHORIZED,
    PENDING,
    UNSUPPORTED_MEDIA,
    UNSUPPORTED_QUALITY,
    FAILED
}
