/*
 * Creates and updates user accounts on an NVR through two CGI endpoints. Each public call builds
 * its parameter map with RequestBuilder and hands it to callGeneralSuccessCgiAsync. That method
 * fetches the response bytes, decodes them, and passes the text to a GeneralSuccessResponseParser.
 * The parser is set up with UserNvrExceptionFactory, which turns the device's error codes into the
 * exception types this client's callers see through the faulted Task.
 */
package com.dortedex.lib.vapix3.nvr.user;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;
import com.dortedex.lib.vapix3.nvr.GeneralSuccessResponseParser;
import com.dortedex.lib.vapix3.nvr.NvrExceptionFactory;

import java.util.Map;

public class NvrUserClient {

    /**
     * The codes are strings because they are matched against the errorCode string in
     * UserNvrExceptionFactory's switch.
     */
    private static final String ERROR_CODE_SYSTEM_LEVEL_ERROR = "10";
    private static final String ERROR_CODE_INVALID_USERNAME_OR_PASSWORD = "20";
    private static final String ERROR_CODE_USER_DOES_NOT_EXIST = "30";
    private static final String ERROR_CODE_USER_ALREADY_EXISTS = "40";

    static final String CREATE_CGI_PATH = "axis-cgi/nvr/user/create.cgi";
    static final String UPDATE_CGI_PATH = "axis-cgi/nvr/user/update.cgi";

    private final CgiClient cgiClient;
    private final GeneralSuccessResponseParser generalSuccessResponseParser;

    /**
     * Uses a new default CgiClient; the other constructor lets a caller supply its own.
     */
    public NvrUserClient() {
        this(new CgiClient());
    }

    public NvrUserClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
        // The parser is tied to this client's error-code mapping, so every call made through this
        // instance reports user errors the same way.
        this.generalSuccessResponseParser = new GeneralSuccessResponseParser(new UserNvrExceptionFactory());
    }

    public Task<Void> createUserAsync(VapixDevice device, String username,
                                      String password, CancellationToken cancellationToken) {
        Map<String, String> parameters = RequestBuilder.makeCreateUserRequest(username, password);

        return callGeneralSuccessCgiAsync(device, CREATE_CGI_PATH, parameters, cancellationToken);
    }

    public Task<Void> updateUserAsync(VapixDevice device, String username,
                                      String password, CancellationToken cancellationToken) {
        Map<String, String> parameters = RequestBuilder.makeUpdateUserRequest(username, password);

        return callGeneralSuccessCgiAsync(device, UPDATE_CGI_PATH, parameters, cancellationToken);
    }

    private Task<Void> callGeneralSuccessCgiAsync(VapixDevice device, String cgiPath,
                                                  Map<String, String> parameters, CancellationToken cancellationToken) {
        // With onSuccess, the continuation runs only when the fetch succeeded. A failed or
        // cancelled fetch passes its error or cancellation straight to the returned Task, and the
        // parser is never called.
        return cgiClient.getDataAsync(device, cgiPath, parameters, cancellationToken)
                .onSuccess(new Continuation<byte[], Void>() {
                    @Override
                    public Void then(Task<byte[]> task) throws InvalidServerResponseVapixException, InvalidRequestVapixException {
                        // The bytes are decoded with the platform default charset.
                        String response = new String(task.getResult());
                        // If the response reports an error, the exception thrown here faults the
                        // returned Task instead of completing it.
                        generalSuccessResponseParser.validateNvrResponse(response);
                        return null;
                    }
                });
    }

    /**
     * Maps NVR user error codes to exceptions, for example "20" and "30" both become
     * InvalidRequestVapixException, and "40" becomes UserAlreadyExistsException, which lets a
     * caller tell that a create found an existing user.
     */
    private static class UserNvrExceptionFactory implements NvrExceptionFactory {
        @Override
        public Exception createException(String errorCode, String errorDescription) {
            // errorCode must not be null, since a switch on a null String throws
            // NullPointerException.
            switch (errorCode) {
                case ERROR_CODE_INVALID_USERNAME_OR_PASSWORD:
                    return new InvalidRequestVapixException(errorDescription);
                case ERROR_CODE_USER_DOES_NOT_EXIST:
                    return new InvalidRequestVapixException(errorDescription);
                case ERROR_CODE_USER_ALREADY_EXISTS:
                    return new UserAlreadyExistsException(errorDescription);
                // Code "10" and any code not listed, such as "99", fall through to
                // InvalidServerResponseVapixException.
                case ERROR_CODE_SYSTEM_LEVEL_ERROR:
                default:
                    return new InvalidServerResponseVapixException(errorDescription);
            }
        }
    }
}
