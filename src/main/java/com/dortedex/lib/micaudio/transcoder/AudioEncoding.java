/*
 * Each constant records its bytes per sample, which callers can use to turn byte counts into
 * sample counts.
 */
package com.dortedex.lib.micaudio.transcoder;

public enum AudioEncoding {
    /** 16-bit linear PCM. */
    PCM(2),
    /** 8-bit G.711 mu-law. */
    MU_LAW(1);

    private final int chunkSize;

    AudioEncoding(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * @return bytes per sample.
     */
    public int getChunkSize() {
        return chunkSize;
    }
}
