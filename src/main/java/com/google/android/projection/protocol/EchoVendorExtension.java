/*
 * Registers the echo vendor extension channel with native code. Java holds only the native
 * instance and has no listener or callbacks.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;

/** The echo vendor extension channel; its messages are handled by the native side. */
public class EchoVendorExtension implements CarServiceProvider {
    @UsedByNative
    private long mNativeEchoVendorExtension;

    @Override
    public boolean create(int serviceId, long galReceiverHandle) {
        // Zero from nativeInit means success; any other status makes create return false.
        return nativeInit(serviceId, galReceiverHandle) == 0;
    }

    @Override
    public void destroy() {
        nativeShutdown();
    }

    @Override
    public long getNativeInstance() {
        return mNativeEchoVendorExtension;
    }

    private native int nativeInit(int serviceId, long galReceiverHandle);

    private native void nativeShutdown();
}
