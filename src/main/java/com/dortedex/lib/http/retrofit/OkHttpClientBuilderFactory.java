/*
 * Builds an OkHttp client builder whose connect and read timeouts both equal the given
 * milliseconds; callers can still add settings before building.
 */
package com.dortedex.lib.http.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientBuilderFactory {
    public static OkHttpClient.Builder createBuilder(long networkTimeoutMs) {
        return new OkHttpClient.Builder()
                .connectTimeout(networkTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(networkTimeoutMs, TimeUnit.MILLISECONDS);
    }
}
