package com.dortedex.lib.http.retrofit;

import com.dortedex.lib.http.httpdigest.OkHttpDigestAuthenticator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services with Gson, optionally with Digest authentication and BASIC HTTP
 * logging.
 */
public class ApiServiceFactory {

    /**
     * Create HTTP server API using {@link Retrofit} and given parameters. This will add a
     * {@link okhttp3.Authenticator} in order to be able to handle Digest authentication.
     *
     * @param apiService       the interface with the API definition.
     * @param endpoint         the server Api url, for example "http://www.example.com/".
     * @param username         the username.
     * @param password         the password.
     * @param networkTimeoutMs network timeout in ms.
     * @param enableLogging    debug http logging.
     * @param <S>              the type of API service
     * @return the API service (implementation).
     */
    public static <S> S createServiceWithAuth(Class<S> apiService,
                                              String endpoint,
                                              String username,
                                              String password,
                                              long networkTimeoutMs,
                                              boolean enableLogging) {
        // Unlike createService, this path adds no Accept header interceptor.
        return
                createDefaultAdapterWithAuth(
                        OkHttpClientBuilderFactory.createBuilder(networkTimeoutMs),
                        endpoint,
                        username,
                        password,
                        enableLogging)
                        .build()
                        .create(apiService);
    }

    /**
     * Create HTTP server API using {@link Retrofit} and given parameters.
     *
     * @param httpBuilder builder for creating an {@link OkHttpClient}.
     * @param apiService  the interface with the API definition.
     * @param endpoint    the server Api url.
     * @param enableLogging debug http logging.
     * @param <S>         the type of API service.
     * @return the API service (implementation).
     */
    public static <S> S createServiceFromBuilder(OkHttpClient.Builder httpBuilder,
                                                 Class<S> apiService,
                                                 final String endpoint,
                                                 boolean enableLogging) {
        return
                createDefaultAdapter(httpBuilder, endpoint, enableLogging)
                        .build()
                        .create(apiService);
    }

    /**
     * Create an HTTP server API using {@link Retrofit} and given parameters.
     *
     * @param apiService       the interface with the API definition.
     * @param endpoint         the server Api url.
     * @param networkTimeoutMs network timeout in ms.
     * @param enableLogging    debug http logging.
     * @param <S>              the type of API service.
     * @return the API service (implementation).
     */
    public static <S> S createService(Class<S> apiService, final String endpoint, long networkTimeoutMs,
                                      boolean enableLogging) {
        return createServiceFromBuilder(
                OkHttpClientBuilderFactory.createBuilder(networkTimeoutMs),
                apiService,
                endpoint,
                enableLogging);
    }

    private static Retrofit.Builder createDefaultAdapter(OkHttpClient.Builder httpBuilder,
                                                         String endpoint,
                                                         boolean enableLogging) {
        // Each call adds another interceptor, so reusing a builder stacks duplicates.
        httpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Sets Accept: application/json on every request, replacing any Accept header
                // already present.
                return chain.proceed(createBasicBuilder(chain.request()).build());
            }
        });

        return createAdapterBuilder(httpBuilder, endpoint, enableLogging);
    }

    private static Request.Builder createBasicBuilder(Request original) {
        // Re-applying the original method and body makes no change; header alone already sets
        // Accept.
        return original
                .newBuilder()
                .header("Accept", "application/json")
                .method(original.method(), original.body());
    }

    private static Retrofit.Builder createDefaultAdapterWithAuth(OkHttpClient.Builder httpBuilder,
                                                                 String endpoint,
                                                                 String username,
                                                                 String password,
                                                                 boolean enableLogging) {
        // Without both credentials no authenticator is set, so 401 responses are returned to the
        // caller unanswered.
        if (username != null && password != null) {
            httpBuilder.authenticator(
                    new OkHttpDigestAuthenticator(username, password));
        }

        return createAdapterBuilder(httpBuilder, endpoint, enableLogging);
    }

    private static Retrofit.Builder createAdapterBuilder(OkHttpClient.Builder httpBuilder, String endpoint, boolean enableLogging) {
        // Logging is added before build, since interceptors added afterwards would not reach this
        // client.
        if (enableLogging) {
            enableLogging(httpBuilder);
        }

        Gson gson = new GsonBuilder()
                .create();

        // The client is built here, so later changes to httpBuilder do not affect this adapter.
        OkHttpClient okHttpClient = httpBuilder.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(endpoint)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson));

        return retrofitBuilder;
    }

    private static void enableLogging(OkHttpClient.Builder httpBuilder) {
        // Guards against a second logger when the same builder is reused, which would log each
        // call twice.
        if (!isLoggingInterceptorAdded(httpBuilder)) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BASIC logs request and response lines only, not headers or bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            httpBuilder.addInterceptor(loggingInterceptor);
        }
    }

    private static boolean isLoggingInterceptorAdded(OkHttpClient.Builder httpBuilder) {
        for (Interceptor interceptor: httpBuilder.interceptors()) {
            if (interceptor instanceof HttpLoggingInterceptor) {
                return true;
            }
        }

        return false;
    }

}
