/*
 * Converts a block of audio from getPreEncoding to getPostEncoding.
 */
package com.dortedex.lib.micaudio.transcoder;

import com.dortedex.lib.micaudio.ArrayData;

public interface AudioTranscoder {
    AudioEncoding getPreEncoding();

    AudioEncoding getPostEncoding();

    ArrayData transcode(ArrayData data);
}
