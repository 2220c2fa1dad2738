/*
 * Reads big-endian unsigned values from a byte array through a cursor. setPosition and skipBytes
 * keep that cursor between 0 and the array length, but the read methods do not check bounds and
 * throw ArrayIndexOutOfBoundsException past the end.
 */
package com.dortedex.lib.streaming.http;

public class ByteReader {

    private byte[] data;
    private int   position;
    private int   limit;

    public ByteReader(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) throws IllegalArgumentException {
        if (position < 0 | position > limit) {
            throw new IllegalArgumentException();
        }
        this.position = position;
    }

    public boolean hasMoreData() {
        return position < limit;
    }

    public void skipBytes(int bytes) {
        setPosition(position + bytes);
    }

    public int readUnsignedByte() {
        return data[position++] & 0xff;
    }

    public int readUnsignedShort() {
        return (data[position++] & 0xff) << 8 | (data[position++] & 0xff);
    }

    /**
     * Two shorts make 32 bits, so the bytes 00 00 01 02 give 258; values from 0x80000000 up come
     * out negative.
     */
    public int readUnsignedWord() {
        return (readUnsignedShort() << 16) + readUnsignedShort();
    }
}
