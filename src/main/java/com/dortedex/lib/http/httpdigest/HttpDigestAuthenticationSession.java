/*
 * Holds realm, algorithm and nonce as given, and they never change after construction. Only the
 * nonce count changes over the session's life. A new challenge needs a new session, which starts
 * counting at 1 again.
 */
package com.dortedex.lib.http.httpdigest;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Server values of one Http Digest challenge plus the nonce count, which starts at 1 and is
 * increased after each request that used it.
 */
public class HttpDigestAuthenticationSession {

    private final String realm;
    private final String algorithm;
    private final String nonce;
    /**
     * Atomic, so increments from requests on different threads are not lost; for example, two
     * concurrent increments from 1 give 3.
     */
    private final AtomicInteger nonceCount = new AtomicInteger(1);

    public HttpDigestAuthenticationSession(String realm, String algorithm, String nonce) {
        this.realm = realm;
        this.algorithm = algorithm;
        this.nonce = nonce;
    }

    public String getRealm() {
        return realm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getNonce() {
        return nonce;
    }

    public int getNonceCount() {
        return nonceCount.get();
    }

    public void incrementNonceCount() {
        nonceCount.incrementAndGet();
    }
}
