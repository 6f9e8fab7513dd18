package com.google.android.projection.protocol;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** TLS setup for the wireless projection protocol: the choice of its trust manager. */
final class SslTransportFactory {
    private SslTransportFactory() {}

    static final class WppTrustManager {
        private WppTrustManager() {}

        static IllegalStateException newMissingTrustManagerException() {
            return new IllegalStateException("No X509TrustManager available");
        }

        static boolean isX509TrustManager(TrustManager trustManager) {
            return trustManager instanceof X509TrustManager;
        }
    }
}
