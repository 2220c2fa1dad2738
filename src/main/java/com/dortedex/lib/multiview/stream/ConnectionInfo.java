/*
 * Gives, for each StreamInfo, the route its stream uses. The enum lists the routes a caller can
 * tell apart.
 */
package com.dortedex.lib.multiview.stream;

/**
 * Tells how a stream reaches the device; may return null when unknown.
 */
public interface ConnectionInfo {

    StreamType getStreamType(StreamInfo streamInfo);

    enum StreamType {
        P2P,
        TURN,
        LOCAL,
        OFFLINE_LOCAL,
        OTHER
    }
}
