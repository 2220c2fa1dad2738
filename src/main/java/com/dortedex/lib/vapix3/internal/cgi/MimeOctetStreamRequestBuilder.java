/*
 * Writes one multipart form part for a binary file: a fixed part header naming the field file,
 * followed by the stream's bytes. It also reports the length of both together.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class MimeOctetStreamRequestBuilder {
    private static final int WRITE_BUFFER_SIZE = 4096;
    private static final String NEW_LINE = "\r\n";
    private static final String OCTET_STREAM_HEADER = "Content-Disposition: form-data; name=\"file\"; filename=\"datafile.bin\"" + NEW_LINE
            + "Content-Type: application/octet-stream" + NEW_LINE + NEW_LINE;
    private final int contentLength;
    private final InputStream bodyAsStream;

    MimeOctetStreamRequestBuilder(InputStream bodyAsStream, int contentLength) {
        this.bodyAsStream = bodyAsStream;
        this.contentLength = contentLength;
    }

    void writeHttpBodyToOutputStream(OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[WRITE_BUFFER_SIZE];
        int bytesRead;
        // Rewinds the body to its mark before writing, so each call sends it again from that
        // point.
        bodyAsStream.reset();
        outputStream.write(getOctetStreamDescriptionHeader().getBytes());

        while ((bytesRead = bodyAsStream.read(buffer, 0, WRITE_BUFFER_SIZE)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
    }

    int getContentLength() {
        // Adds the header length to the body length; for a 100-byte body this is 100 plus the
        // header's character count.
        return contentLength + getOctetStreamDescriptionHeader().length();
    }

    private String getOctetStreamDescriptionHeader() {
        return OCTET_STREAM_HEADER;
    }
}
