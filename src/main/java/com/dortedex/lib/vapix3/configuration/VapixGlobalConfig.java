package com.dortedex.lib.vapix3.configuration;

import bolts.CancellationToken;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * A class handling vapix3 global configuration settings.
 */
public class VapixGlobalConfig {

    /**
     * Each setting starts with a default so getters never return null; setters restore a default
     * when given null.
     */
    private static VapixConnectionConfiguration vapixConnectionConfigurationInstance =
            new DefaultConfigurationInstance();

    private static VapixLogConfiguration vapixLogConfigurationInstance =
            new DefaultLogConfigurationInstance();

    private static VapixUrlConfiguration vapixUrlConfigurationInstance =
            new DefaultUrlConfigurationInstance();

    private static X509TrustManager vapixTrustManagerInstance =
            new DefaultTrustManagerInstance();

    /**
     * Allows modification of HttpUrlConnections used within this library globally.
     * @param vapixConnectionConfigurationInstance A VapixConnectionConfiguration implementation
     *                                             allowing custom configuration of
     *                                             HttpUrlConnections. The given instance will
     *                                             be used for all outgoing connections within the
     *                                             vapix3 library. Set to null to revert to default.
     */
    public static synchronized void
    setConnectionConfiguration(VapixConnectionConfiguration vapixConnectionConfigurationInstance) {
        AxisLog.d(
                "Reconfiguring vapix connections, " +
                        "this change will affect all outgoing vapix3 calls");
        // Null resets to the no-op default so callers never need a null check before using the
        // instance.
        if (vapixConnectionConfigurationInstance == null) {
            VapixGlobalConfig.vapixConnectionConfigurationInstance =
                    new DefaultConfigurationInstance();
        } else {
            VapixGlobalConfig.vapixConnectionConfigurationInstance =
                    vapixConnectionConfigurationInstance;
        }
    }

    /**
     * Allows modification of the log configuration used within this library globally.
     * @param vapixLogConfigurationInstance An VapixLogConfiguration implementation allowing custom
     *                                      configuration of logging. The given instance will be
     *                                      used for all outgoing connections within the vapix3
     *                                      library. Set to null to revert to default.
     */
    public static synchronized void
    setLogConfiguration(VapixLogConfiguration vapixLogConfigurationInstance) {
        AxisLog.d(
                "Reconfiguring vapix logging, " +
                        "this change will affect request and repsonse logging");
        if (vapixLogConfigurationInstance == null) {
            VapixGlobalConfig.vapixLogConfigurationInstance =
                    new DefaultLogConfigurationInstance();
        } else {
            VapixGlobalConfig.vapixLogConfigurationInstance =
                    vapixLogConfigurationInstance;
        }
    }

    /**
     * Allows modification of URLs used within this library globally.
     * @param vapixUrlConfigurationInstance A VapixUrlConfiguration implementation allowing custom
     *                                      modification of URLs. The given instance will be used
     *                                      for all outgoing connections within the vapix3 library.
     *                                      Set to null to revert to default.
     */
    public static synchronized void
    setUrlConfiguration(VapixUrlConfiguration vapixUrlConfigurationInstance) {
        AxisLog.d(
                "Reconfiguring vapix Urls, this change will affect all outgoing vapix3 calls");
        if (vapixUrlConfigurationInstance == null) {
            VapixGlobalConfig.vapixUrlConfigurationInstance =
                    new DefaultUrlConfigurationInstance();
        } else {
            VapixGlobalConfig.vapixUrlConfigurationInstance =
                    vapixUrlConfigurationInstance;
        }
    }

    /**
     * Allows setting a custom trust manager if the device connects using HTTPS
     * @param vapixTrustManagerInstance
     *                  An X509TrustManager. The given object will
     *                  be used for all outgoing connections within the vapix3
     *                  library using HTTPS.
     *                  Set to null to revert to default.
     */
    public static synchronized void
    setTrustManagerInstance(X509TrustManager vapixTrustManagerInstance) {
        AxisLog.d(
                "Reconfiguring vapix connections, " +
                        "this change will affect all outgoing vapix3 calls using https");
        // Null resets to the default manager, which rejects every certificate, so HTTPS fails
        // until a custom manager is set.
        if (vapixTrustManagerInstance == null) {
            VapixGlobalConfig.vapixTrustManagerInstance =
                    new DefaultTrustManagerInstance();
        } else {
            VapixGlobalConfig.vapixTrustManagerInstance =
                    vapixTrustManagerInstance;
        }
    }

    /**
     * Not synchronized, so a reader on another thread may briefly see the previous instance after
     * a set call.
     */
    public static VapixConnectionConfiguration getConnectionConfigurationInstance() {
        return vapixConnectionConfigurationInstance;
    }

    public static VapixLogConfiguration getLogConfigurationInstance() {
        return vapixLogConfigurationInstance;
    }

    public static VapixUrlConfiguration getUrlConfigurationInstance() {
        return vapixUrlConfigurationInstance;
    }

    public static X509TrustManager getTrustManagerInstance() {
        return vapixTrustManagerInstance;
    }

    /**
     * Leaves connections unchanged.
     */
    private static class DefaultConfigurationInstance implements VapixConnectionConfiguration {

        @Override
        public void customConfiguration(HttpURLConnection httpUrlConnection,
                                        VapixDevice device,
                                        CancellationToken cancellationToken) {
            //Do nothing
        }
    }

    private static class DefaultLogConfigurationInstance implements VapixLogConfiguration {

        @Override
        public void logRequestDetails(int requestId, HttpURLConnection httpUrlConnection) {
            //Do nothing
        }

        /**
         * Logs only status code and message, never headers or body.
         */
        @SuppressWarnings("StringBufferReplaceableByString")
        @Override
        public void logResponse(int requestId, HttpURLConnection httpUrlConnection)
                throws IOException {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Response (request #");
            stringBuilder.append(requestId);
            stringBuilder.append("): ");
            // getResponseCode may block on the network and throw IOException, which propagates to
            // the caller.
            stringBuilder.append(httpUrlConnection.getResponseCode());
            stringBuilder.append(" ");
            stringBuilder.append(httpUrlConnection.getResponseMessage());
            AxisLog.d(stringBuilder.toString());
        }
    }

    private static class DefaultUrlConfigurationInstance implements VapixUrlConfiguration {

        @Override
        public URL configureUrl(URL url, VapixDevice vapixDevice) {
            return url;
        }
    }

    /**
     * Throws for every chain, so no HTTPS server or client is accepted by default.
     */
    private static class DefaultTrustManagerInstance implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws
                CertificateException {
            throw new CertificateException("To use https a custom trust manager has to be " +
                    "implemented");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws
                CertificateException {
            throw new CertificateException("To use https a custom trust manager has to be " +
                    "implemented");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns null rather than an empty array; callers must handle a null issuer list.
            return null;
        }
    }
}
