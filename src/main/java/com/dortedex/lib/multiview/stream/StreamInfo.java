package com.dortedex.lib.multiview.stream;

/**
 * Describes one source to stream, identified by id and name.
 */
public interface StreamInfo {
    /**
     * @return The identifier of the source that should be streamed.
     */
    long getId();

    /**
     * @return The name of the source.
     */
    String getName();

    /**
     * @return The {@link AdditionalInfoHandler} for this source.
     */
    AdditionalInfoHandler getAdditionalInfoHandler();
}
