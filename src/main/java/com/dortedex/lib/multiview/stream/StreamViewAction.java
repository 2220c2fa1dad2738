/*
 * Only two choices exist, so anything other than RESTART gets the usual handling.
 */
package com.dortedex.lib.multiview.stream;

/**
 * What a StreamView does with a player error: RESTART the stream, or DEFAULT retry handling.
 */
public enum StreamViewAction {
    RESTART,
    DEFAULT
}
