/*
 * States a stream view moves through, from pending and playing to failures and snapshots.
 */
package com.dortedex.lib.multiview.stream;

public enum StreamViewState {
    PENDING,
    STARTING,
    PLAYING,
    DISCONNECTED,
    DISABLED,
    UNAUTHORIZED,
    RETRYING,
    SNAPSHOT_PLACEHOLDER,
    SNAPSHOT_IMAGE,
    UNSUPPORTED_MEDIA
}
