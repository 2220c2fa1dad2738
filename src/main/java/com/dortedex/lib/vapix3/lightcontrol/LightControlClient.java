package com.dortedex.lib.vapix3.lightcontrol;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.util.Map;

/**
 * Client for the light control CGI. Both calls send a POST and map the text response.
 */
public class LightControlClient {

    private static final String LIGHT_CONTROL_CGI_PATH = "axis-cgi/lightcontrol.cgi";
    private final CgiClient cgiClient;

    public LightControlClient() {
        this(new CgiClient());
    }

    /**
     * Create a new LightControlClient
     *
     * @param cgiClient VAPIX CGI request client
     */
    LightControlClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * Get light control level
     *
     * @param device          the device to send the request to
     * @param check           the check number
     * @param cancellationToken a cancellationToken for canceling the request
     * @return map of the parsed key-value pairs of the response
     */
    public Task<Map<String, String>> getLightControlLevelAsync(VapixDevice device, final int check, CancellationToken cancellationToken) {

        // The check number becomes the only parameter of the request.
        final Map<String, String> requestParameters = RequestBuilder.makeGetLightControlLevelParameters(check);

        // Passing the token to onSuccess means parsing is skipped once cancellation is requested.
        return cgiClient.postAsync(device, LIGHT_CONTROL_CGI_PATH, requestParameters, cancellationToken)
                .onSuccess(new Continuation<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<String> task) {
                        String response = task.getResult();
                        return ResponseParser.parseGetLightControlLevelResponse(response);
                    }
                }, cancellationToken);
    }

    /**
     * Set light control level
     *
     * @param device          the device to send the request to
     * @param lightId         the light control id
     * @param lightLevel      the light control level
     * @param cancellationToken a cancellationToken for canceling the request
     */
    public Task<Void> setLightControlLevelAsync(VapixDevice device, final int lightId, final int lightLevel, CancellationToken cancellationToken) {

        // The int level widens to the builder's float parameter, so it is sent with a decimal
        // part, e.g. 50 becomes "50.0".
        final Map<String, String> requestParameters = RequestBuilder.makeSetLightControlLevelParameters(lightId, lightLevel);

        return cgiClient.postAsync(device, LIGHT_CONTROL_CGI_PATH, requestParameters, cancellationToken)
                .onSuccess(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) throws InvalidServerResponseVapixException {
                        String responseString = task.getResult();
                        // Success is an empty body. Any text returned is treated as an error
                        // response.
                        if (!responseString.isEmpty()) {
                            throw new InvalidServerResponseVapixException("Response was not empty: " + responseString);
                        }
                        return null;
                    }
                }, cancellationToken);
    }

}
