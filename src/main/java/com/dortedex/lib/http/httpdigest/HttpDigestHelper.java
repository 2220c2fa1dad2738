/*
 * Implements the client side of HTTP Digest authentication using MD5 and qop "auth". A caller
 * first finds a digest challenge among response header values with isResponseContainingChallenge
 * or findHttpDigestChallenge. It then parses that challenge into a HttpDigestAuthenticationSession
 * holding realm, nonce and the optional algorithm. Finally it builds an Authorization header value
 * from the credentials, request method, URL and that session. The response is
 * MD5(MD5(user:realm:password):nonce:nc:cnonce:auth:MD5(method:uri)), each part as lowercase hex.
 * The only shared state is one SecureRandom for client nonces, used through a synchronized method.
 */
package com.dortedex.lib.http.httpdigest;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Helper class for dealing with Http Digest authentication.
 * <p/>
 * This will first need a challenge in order to determine the {@link HttpDigestAuthenticationSession}
 * to create. Then use this to create a authorization header.
 */
public class HttpDigestHelper {

    public static final String HTTP_HEADER_AUTHORIZATION = "authorization";
    public static final String HTTP_HEADER_WWW_AUTHENTICATE = "www-authenticate";

    /**
     * Number of random bytes in a client nonce; hex encoding turns the 8 bytes into 16 characters.
     */
    private static final int CLIENT_NONCE_LENGTH = 8;
    private static final String AUTHORIZE_HEADER_START = "Digest ";
    /**
     * Matched case-insensitively against the start of a header value, and its length (6) is also
     * the number of characters skipped before directives are parsed.
     */
    private static final String WWW_AUTHENTICATE_CHALLENGE_START = "digest";

    private static final String DIGEST_DIRECTIVE_REALM = "realm";
    private static final String DIGEST_DIRECTIVE_NONCE = "nonce";
    private static final String DIGEST_DIRECTIVE_USERNAME = "username";
    private static final String DIGEST_DIRECTIVE_URI = "uri";
    private static final String DIGEST_DIRECTIVE_CNONCE = "cnonce";
    private static final String DIGEST_DIRECTIVE_NC = "nc";
    private static final String DIGEST_DIRECTIVE_QOP = "qop";
    private static final String DIGEST_DIRECTIVE_ALGORITHM = "algorithm";
    private static final String DIGEST_DIRECTIVE_RESPONSE = "response";

    /**
     * One generator shared by all callers; it is only touched inside the synchronized
     * createRandomNonce.
     */
    private static final Random clientNonceRandom = new SecureRandom();

    /**
     * Check given response in order to determine if it contains a challenge. For this to be
     * true the response HTTP status code must be 401 and the response must contain a header
     * "www-authenticate" with a Http Digest challenge.
     */
    public static boolean isResponseContainingChallenge(int httpStatusCode,
                                                        Collection<String> responseHeaders) {
        // Both conditions must hold, so a 401 offering only other schemes (e.g. "Basic realm=...")
        // gives false.
        return
                httpStatusCode == 401 &&
                findHttpDigestChallenge(responseHeaders) != null;
    }

    /**
     * Takes given headers (from the response) and find the header containing the Http
     * Digest challenge ("www-authenticate").
     */
    public static String findHttpDigestChallenge(Collection<String> headers) {
        // The collection must hold header values, not "name: value" lines, because the test is a
        // prefix match on "digest"; the first match wins.
        for (String header : headers) {
            if (HttpDigestHelper.isWwwAuthenticateHeaderHttpDigestChallenge(header)) {
                return header;
            }
        }

        // Also reached for an empty collection, so callers must handle null.
        return null;
    }

    /**
     * Create a {@link HttpDigestAuthenticationSession} based on given Http Digest challenge.
     * <p/>
     * NOTE: Use {@link #findHttpDigestChallenge(Collection)} to extract the challenge from response
     * headers.
     */
    public static HttpDigestAuthenticationSession createAuthenticationSessionFromChallenge(String httpDigestChallenge) {
        // Keys come back lower-cased, so "Realm" and "realm" both match the constants below.
        final Map<String, String> digestProperties = parseChallenge(httpDigestChallenge);

        final String realm = digestProperties.get(DIGEST_DIRECTIVE_REALM);
        final String algorithm = digestProperties.get(DIGEST_DIRECTIVE_ALGORITHM);
        final String nonce = digestProperties.get(DIGEST_DIRECTIVE_NONCE);

        // Algorithm may be absent; a challenge missing realm or nonce yields null instead of an
        // exception, so callers must check the result.
        final boolean requiredPropsPresent = realm != null && nonce != null;
        if (!requiredPropsPresent) {
            return null;
        }

        return new HttpDigestAuthenticationSession(realm, algorithm, nonce);
    }

    /**
     * Create authorization header (for Http requests) needed for Http Digest authentication.
     */
    public static String createAuthorizationRequestHeader(String userName,
                                                          String password,
                                                          String requestMethod,
                                                          URL url,
                                                          HttpDigestAuthenticationSession session) {
        // A fresh random client nonce is drawn for every header built through this overload.
        return createAuthorizationRequestHeader(
                userName,
                password,
                requestMethod,
                url,
                createRandomNonce(),
                session);
    }

    /**
     * Same as above but with a caller-chosen client nonce, which makes the header and response
     * hash reproducible for a given session.
     */
    public static String createAuthorizationRequestHeader(String userName,
                                                          String password,
                                                          String requestMethod,
                                                          URL url,
                                                          String clientNonce,
                                                          HttpDigestAuthenticationSession session) {
        final String realm = session.getRealm();
        final String nonce = session.getNonce();
        // Rendered as 8 lowercase hex digits, e.g. a count of 1 becomes "00000001" and 255 becomes
        // "000000ff".
        final String nonceCount = formatNonceCount(session.getNonceCount());
        // getFile returns path plus query, e.g. "/api/x?y=1"; the same string goes into both the
        // uri directive and the A2 hash, so they always agree.
        final String uri = url.getFile();
        // Always "auth", whatever qop values the challenge listed.
        final String quality = "auth";
        final String response = createResponse(
                userName,
                password,
                realm,
                requestMethod,
                uri,
                nonce,
                clientNonce,
                nonceCount,
                quality);

        final StringBuilder authorizeHeader = new StringBuilder();
        authorizeHeader.append(AUTHORIZE_HEADER_START);
        authorizeHeader.append(DIGEST_DIRECTIVE_USERNAME + "=" + quote(userName) + ",");
        authorizeHeader.append(DIGEST_DIRECTIVE_REALM + "=" + quote(realm) + ",");
        // Server data
        authorizeHeader.append(DIGEST_DIRECTIVE_NONCE + "=" + quote(nonce) + ",");
        authorizeHeader.append(DIGEST_DIRECTIVE_URI + "=" + quote(uri) + ",");
        // Client data
        authorizeHeader.append(DIGEST_DIRECTIVE_CNONCE + "=" + quote(clientNonce) + ",");
        // nc, qop and algorithm are written unquoted, unlike the string-valued directives.
        authorizeHeader.append(DIGEST_DIRECTIVE_NC + "=" + nonceCount + ",");

        authorizeHeader.append(DIGEST_DIRECTIVE_QOP + "=" + quality + ",");
        // The algorithm directive is echoed only when the challenge carried one, and its value is
        // copied as received.
        if (session.getAlgorithm() != null) {
            authorizeHeader.append(DIGEST_DIRECTIVE_ALGORITHM + "=" +
                    session.getAlgorithm() + ",");
        }
        // Written last and without a trailing comma, so the header never ends with a separator.
        authorizeHeader.append(DIGEST_DIRECTIVE_RESPONSE + "=" + quote(response));

        return authorizeHeader.toString();
    }

    private static Map<String, String> parseChallenge(String httpDigestChallenge) {
        // Null or too-short input gives an empty map, which makes
        // createAuthenticationSessionFromChallenge return null.
        if (httpDigestChallenge == null || httpDigestChallenge.length() < WWW_AUTHENTICATE_CHALLENGE_START.length()) {
            return Collections.emptyMap();
        }

        final Map<String, String> digestProperties = new HashMap<String, String>();

        // Just skip the challenge start
        final int valuesIndex = WWW_AUTHENTICATE_CHALLENGE_START.length();
        // Split only on commas outside quotes, so qop="auth,auth-int" stays one value.
        final String[] valueStrings = httpDigestChallenge.substring(valuesIndex).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        // Each piece splits at its first '=' only, so base64 nonces like nonce="ab==" stay whole;
        // pieces without '=' are dropped, e.g. ' realm="x", nonce="ab=="' gives realm→x,
        // nonce→ab==.
        for (String tmpValueString : valueStrings) {
            final String[] valueStringParts = tmpValueString.split("=", 2);
            if (valueStringParts.length == 2) {
                String valueKey = trimAndUnquote(valueStringParts[0]);
                String valueString = trimAndUnquote(valueStringParts[1]);
                // A repeated directive overwrites the earlier one, so the last occurrence wins.
                digestProperties.put(valueKey.toLowerCase(Locale.US), valueString);
            }
        }

        return digestProperties;
    }

    private static boolean isWwwAuthenticateHeaderHttpDigestChallenge(String header) {
        if (header.length() < WWW_AUTHENTICATE_CHALLENGE_START.length()) {
            return false;
        }
        return header.substring(0, WWW_AUTHENTICATE_CHALLENGE_START.length())
                .equalsIgnoreCase(WWW_AUTHENTICATE_CHALLENGE_START);
    }

    private static String createResponse(String username,
                                         String password,
                                         String realm,
                                         String requestMethod,
                                         String uri,
                                         String nonce,
                                         String clientNonce,
                                         String nonceCount,
                                         String quality) {
        // One digest instance serves all three hashes; hash() resets it before each use, so the
        // order of calls doesn't matter.
        MessageDigest md5 = createMd5MessageDigest();
        String hashedA1 = createHashedA1(username, realm, password, md5);
        String hashedA2 = createHashedA2(requestMethod, uri, md5);

        // E.g. HA1 "a1", nonce "n", nc "00000001", cnonce "c", HA2 "a2" are hashed as
        // "a1:n:00000001:c:auth:a2".
        return hash(
                joinWithColon(hashedA1, joinWithColon(nonce, nonceCount, clientNonce, quality), hashedA2),
                md5);
    }

    private static String createHashedA1(String userName,
                                         String realm,
                                         String password,
                                         MessageDigest md5) {
        return hash(joinWithColon(userName, realm, password), md5);
    }

    private static String createHashedA2(String requestMethod, String uri, MessageDigest md5) {
        return hash(joinWithColon(requestMethod, uri), md5);
    }

    private static MessageDigest createMd5MessageDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String hash(String str, MessageDigest digest) {
        digest.reset();
        // getBytes() uses the platform default charset, so non-ASCII credentials hash according to
        // that charset.
        digest.update(str.getBytes());
        return encodeHexString(digest.digest());
    }

    private static String encodeHexString(byte[] bytes) {
        final StringBuilder buffer = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Two lowercase hex digits per byte, high nibble first; masking before shifting keeps
            // negative bytes in range, e.g. (byte) 0xFF becomes "ff" and 0x0A becomes "0a", never
            // a single digit.
            buffer.append(Integer.toHexString((b & 0xF0) >> 4));
            buffer.append(Integer.toHexString(b & 0x0F));
        }

        return buffer.toString();
    }

    private static String joinWithColon(String... strings) {
        final StringBuilder sb = new StringBuilder();
        for (String string : strings) {
            // Puts a colon before every element except when nothing has been appended yet, e.g.
            // ("GET", "/x") becomes "GET:/x".
            if (sb.length() != 0) {
                sb.append(":");
            }
            sb.append(string);
        }

        return sb.toString();
    }

    private static String formatNonceCount(int nonceCount) {
        return String.format("%08x", nonceCount);
    }

    private static String quote(String str) {
        // Wraps the value in double quotes as given, without escaping its content.
        return "\"" + str + "\"";
    }

    private static String trimAndUnquote(String str) {
        str = str.trim();
        // Removes exactly one surrounding pair of quotes after trimming; a lone quote or an
        // unbalanced value is kept as is.
        if (str.length() >= 2 && str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"') {
            str = str.substring(1, str.length() - 1);
        }
        return str;
    }

    /**
     * Synchronized so concurrent callers draw from the shared generator one at a time.
     */
    private synchronized static String createRandomNonce() {
        final byte[] bs = new byte[CLIENT_NONCE_LENGTH];
        clientNonceRandom.nextBytes(bs);
        return encodeHexString(bs);
    }

}
