/*
 * Turns each write into resampled and transcoded audio before it goes down the pipe. The bytes are
 * treated as byte or short samples according to the source encoding's chunk size and resampled
 * from the source rate to the sink rate. They are then run through the given transcoder, and only
 * the transcoder's output reaches the connected PipedInputStream.
 */
package com.dortedex.lib.micaudio;

import com.dortedex.lib.micaudio.transcoder.AudioEncoding;
import com.dortedex.lib.micaudio.transcoder.AudioTranscoder;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class AudioPipedOutputStream extends PipedOutputStream {

    private final AudioEncoding sourceEncoding;
    private final int sourceSampleRate;
    private final int sinkSampleRate;
    private final AudioTranscoder transcoder;

    public AudioPipedOutputStream(AudioEncoding sourceEncoding, int sourceSampleRate, int sinkSampleRate, AudioTranscoder transcoder) {
        super();
        this.sourceEncoding = sourceEncoding;
        this.sourceSampleRate = sourceSampleRate;
        this.sinkSampleRate = sinkSampleRate;
        this.transcoder = transcoder;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // The check allows count to equal buffer.length only with offset 0, so when the buffer is
        // used uncopied below it holds exactly the requested bytes.
        if (offset < 0 || count < 0 || ((offset + count) > buffer.length)) {
            throw new IndexOutOfBoundsException("Offset and count may not be negative." +
                    " Offset + count may not be larger than the size of buffer.");
        }

        // Only copy when the requested range is smaller than the whole buffer
        byte[] buf = count < buffer.length ? Arrays.copyOfRange(buffer, offset, offset + count) : buffer;

        ArrayData pcmArrayData = new ArrayData(buf);

        // Any chunk size other than 1 or 2 throws UnsupportedEncodingException, an IOException,
        // before anything reaches the pipe.
        switch (sourceEncoding.getChunkSize()) {
        case 1:
            pcmArrayData = new ArrayData(AudioResampler.resample(pcmArrayData.getBytes(),
                                                                 pcmArrayData.getBytes().length,
                                                                 sourceSampleRate, sinkSampleRate));
            break;
        case 2:
            pcmArrayData = new ArrayData(AudioResampler.resample(pcmArrayData.getShorts(),
                                                                 pcmArrayData.getShorts().length,
                                                                 sourceSampleRate, sinkSampleRate));
            break;
        default:
            throw new UnsupportedEncodingException("Does not support other chunk sizes than 1 or 2");
        }

        ArrayData response = transcoder.transcode(pcmArrayData);
        // The written length is the transcoded length, not count, and PipedOutputStream.write
        // blocks while the pipe's buffer is full until the reader drains it.
        super.write(response.getBytes(), 0, response.getBytes().length);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        // Sends whole-array writes through the same resampling and transcoding path.
        write(buffer, 0, buffer.length);
    }
}
