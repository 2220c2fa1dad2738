/*
 * Posts an audio stream to the given URL as an HTTP POST with a mu-law content type, copying bytes
 * from the caller's InputStream into the request body until end of stream. Any IOException raised
 * while connecting or copying is rethrown as an ApiErrorException carrying
 * ApiError.CONNECTIVITY_ERROR. The connection is disconnected in the finally block whenever one
 * was opened.
 */
package com.dortedex.avhs.communication.clients;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioClient {

  private static final String CONTENT_TYPE_AUDIO_AXIS_MULAW_128 = "audio/axis-mulaw-128";
  /**
   * Declaring Integer.MAX_VALUE as the fixed body length lets the request stream chunks as they
   * arrive instead of buffering the whole body first, so the audio length need not be known up
   * front.
   */
  private static final int AUDIO_STREAMING_CONTENT_SIZE = Integer.MAX_VALUE;
  private static final int TIMEOUT_MILLIS = 30000;

  public AudioClient() {

  }

  public void sendAudioStream(URL url, InputStream inputStream) throws ApiErrorException {
    HttpURLConnection urlConnection = null;
    try {
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod("POST");
      urlConnection.setConnectTimeout(TIMEOUT_MILLIS);
      urlConnection.setReadTimeout(TIMEOUT_MILLIS);
      urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE_AUDIO_AXIS_MULAW_128);
      urlConnection.setRequestProperty("Connection", "Keep-Alive");
      urlConnection.setRequestProperty("Cache-Control", "no-cache");
      urlConnection.addRequestProperty("Axis-Orig-Sw", "true");
      urlConnection.setDoOutput(true);
      // Streaming mode must be chosen before getOutputStream is called, or the connection rejects
      // the change.
      urlConnection.setFixedLengthStreamingMode(AUDIO_STREAMING_CONTENT_SIZE);

      OutputStream out = urlConnection.getOutputStream();
      int read;
      byte[] buffer = new byte[4096];
      // read returns -1 only at end of stream, so the loop ends when the caller's stream is
      // exhausted; a read of 0 bytes just writes nothing and loops again.
      while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
        out.write(buffer, 0, read);
        // Flushing after every chunk pushes each piece of audio out right away rather than letting
        // it wait in a buffer.
        out.flush();
      }
    } catch (IOException ex) {
      throw new ApiErrorException(ApiError.CONNECTIVITY_ERROR, ex);
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }
}
