/*
 * Predicate that reports whether a TrustManager is an X.509 trust manager by delegating to
 * WppTrustManager.isX509TrustManager.
 */
package com.google.android.projection.protocol;

import java.util.function.Predicate;

import javax.net.ssl.TrustManager;

public final /* synthetic */ class TrustManagerPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        // The cast throws ClassCastException if the tested object is not a TrustManager.
        return SslTransportFactory.WppTrustManager.isX509TrustManager((TrustManager) obj);
    }
}
