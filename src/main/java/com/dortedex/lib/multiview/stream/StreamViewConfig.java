/*
 * A resource can combine several values. Each value switches on one feature, such as streaming,
 * snapshots or debug overlays.
 */
package com.dortedex.lib.multiview.stream;

/**
 * Features a StreamViewResource turns on for its StreamView; a resource returns the set it wants.
 */
public enum StreamViewConfig {
    STREAM,
    SNAPSHOT,
    ERROR_HANDLING,
    DEBUG_OVERLAY,
    CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER,
    CONNECTION_STATUS_DEBUG_ENABLED
}
