/*
 * Supplier that returns a new missing-trust-manager exception from WppTrustManager, built only
 * when get is called.
 */
package com.google.android.projection.protocol;

import java.util.function.Supplier;

public final /* synthetic */ class TrustManagerSupplier implements Supplier {
    @Override
    public final Object get() {
        return SslTransportFactory.WppTrustManager.newMissingTrustManagerException();
    }
}
