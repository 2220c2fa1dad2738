/*
 * Lists the outcomes that a failed snapshot request can be given.
 */
package com.dortedex.lib.multiview.stream;

public enum SnapshotRequestError {
    DISCONNECTED,
    UNAUTHORIZED,
    FAILED
}
