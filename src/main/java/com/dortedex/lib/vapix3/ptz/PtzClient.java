/*
 * Sends pan, tilt and zoom commands for a given camera channel to a single CGI path. Each method
 * builds its parameters with RequestBuilder and sends them through CgiClient. Most methods then
 * chain a ResponseParser step with onSuccess, so parsing runs only after the request succeeded.
 * Results differ when the reply is empty. getInfoAsync and getPresetsAsync complete with null,
 * centerAsync and zoomRelativeAsync fault with VapixPtzException, and goToServerPresetAsync
 * ignores the body entirely.
 */
package com.dortedex.lib.vapix3.ptz;

import android.util.SparseArray;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Map;

public class PtzClient {
    private static final String PTZ_CGI_PATH = "axis-cgi/com/ptz.cgi";

    private final CgiClient cgiClient;

    public PtzClient() {
        this(new CgiClient());
    }

    /**
     * Package-private, so only code in this package can supply a CgiClient; public callers get a
     * default one.
     */
    PtzClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * The Task result is null when the reply holds no key-value pairs.
     */
    public Task<Map<String, String>> getInfoAsync(final int channel, VapixDevice device, CancellationToken cancellationToken) {
        Map<String, String> parameters = RequestBuilder.makeGetInfoParameters(channel);

        // postAsync yields the reply as a String, which ResponseParser reads as key-value text.
        return cgiClient.postAsync(device, PTZ_CGI_PATH, parameters, cancellationToken)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) {
                        String response = task.getResult();
                        return ResponseParser.parseGetInfoResponse(response);
                    }
                });
    }

    /**
     * The click point and the image size go together to RequestBuilder, which puts them into the
     * request for the given channel.
     */
    public Task<Map<String, String>> centerAsync(int x, int y, int imageWidth, int imageHeight, final int channel,
                                                  VapixDevice device, CancellationToken cancellationToken) {
        Map<String, String> parameters = RequestBuilder.makeCenterParameters(x, y, imageWidth, imageHeight, channel);

        return cgiClient.postAsync(device, PTZ_CGI_PATH, parameters, cancellationToken)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) throws VapixPtzException {
                        String response = task.getResult();
                        return ResponseParser.parseCenterResponse(response);
                    }
                });
    }

    public Task<Map<String, String>> zoomRelativeAsync(int zoom, final int channel, VapixDevice device,
                                                             CancellationToken cancellationToken) {
        Map<String, String> parameters = RequestBuilder.makeRelativeZoomParameters(zoom, channel);

        return cgiClient.postAsync(device, PTZ_CGI_PATH, parameters, cancellationToken)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) throws VapixPtzException {
                        String response = task.getResult();
                        return ResponseParser.parseZoomResponse(response);
                    }
                });
    }

    public Task<SparseArray<String>> getPresetsAsync(final int channel, VapixDevice device, CancellationToken cancellationToken) {
        Map<String, String> parameters = RequestBuilder.makeGetPresetsParameters(channel);

        // Uses getDataAsync for raw bytes, so ResponseParser can choose the character decoding
        // itself.
        return cgiClient.getDataAsync(device, PTZ_CGI_PATH, parameters, cancellationToken)
                .onSuccess(new Continuation<byte[], SparseArray<String>>() {
                    @Override
                    public SparseArray<String> then(Task<byte[]> task) {
                        byte[] response = task.getResult();
                        return ResponseParser.parseGetPresetsResponse(response);
                    }
                });
    }

    public Task<Void> goToServerPresetAsync(int presetNumber, final int channel, VapixDevice device,
                                            CancellationToken cancellationToken) {
        Map<String, String> parameters = RequestBuilder.makeGoToPresetsParameters(presetNumber, channel);

        // makeVoid throws away the reply body. A failed or cancelled post still shows up as a
        // failed or cancelled Task.
        return cgiClient.postAsync(device, PTZ_CGI_PATH, parameters, cancellationToken)
                .makeVoid();
    }
}
