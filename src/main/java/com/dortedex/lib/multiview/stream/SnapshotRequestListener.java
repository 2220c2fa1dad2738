package com.dortedex.lib.multiview.stream;

/**
 * Listener for snapshot requests.
 */
public interface SnapshotRequestListener {
    /**
     * Called successfully after a snapshot request.
     */
    void onSnapshotRequestSuccess();

    /**
     * Called upon error when requesting a snapshot.
     *
     * @param error error info.
     */
    void onSnapshotRequestError(SnapshotRequestError error);
}
