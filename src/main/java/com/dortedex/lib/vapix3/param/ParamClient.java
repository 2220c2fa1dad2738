/*
 * Requests parameters through CgiClient with param.cgi action=list. It reads the UTF-8 reply as
 * key=value lines via KeyValueParserHelper and keeps the entries that match the requested names.
 * The work runs as a Bolts task, with matching added through onSuccess, so a failed or cancelled
 * download passes through untouched.
 */
package com.dortedex.lib.vapix3.param;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.helpers.KeyValueParserHelper;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads device parameters through param.cgi (action=list).
 */
public class ParamClient {
    static final String PARAM_CGI_PATH = "axis-cgi/param.cgi";
    private static final String ROOT_PREFIX = "root.";

    private final CgiClient cgiClient;

    /**
     * Uses a new CgiClient; the package-private constructor lets another client be passed in.
     */
    public ParamClient() {
        this(new CgiClient());
    }

    ParamClient(CgiClient cgiClient) {
        this.cgiClient = cgiClient;
    }

    /**
     * The result is keyed by the names as given; the device answers "root.Group.Name=value" in its
     * own case, so names match ignoring case and the "root." prefix. Names the device does not
     * report are left out.
     */
    public Task<Map<String, String>> getParametersAsync(VapixDevice device, CancellationToken cancellationToken,
                                                        final List<String> parameterNames, int timeoutMillis) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "list");
        // All names go into one group value joined by commas, e.g. [Brand.ProdNbr,
        // Network.HostName] gives "Brand.ProdNbr,Network.HostName".
        parameters.put("group", TextUtils.join(",", parameterNames));

        return cgiClient.getDataAsync(device, PARAM_CGI_PATH, parameters, timeoutMillis, cancellationToken)
                .onSuccess(new Continuation<byte[], Map<String, String>>() {
                    @Override
                    public Map<String, String> then(Task<byte[]> task) {
                        return matchRequestedNames(parameterNames,
                                KeyValueParserHelper.parseKeyValues(new String(task.getResult(), StandardCharsets.UTF_8)));
                    }
                });
    }

    /**
     * Checks every reply entry against every name, so a key "root.Brand.ProdNbr" matches the name
     * "Brand.ProdNbr" or "root.brand.prodnbr". If two keys match one name, the later one in the
     * map's iteration order wins.
     */
    private static Map<String, String> matchRequestedNames(List<String> names, Map<String, String> response) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> parameter : response.entrySet()) {
            for (String name : names) {
                if (parameter.getKey().equalsIgnoreCase(name)
                        || parameter.getKey().equalsIgnoreCase(ROOT_PREFIX + name)) {
                    result.put(name, parameter.getValue());
                }
            }
        }
        return result;
    }
}
