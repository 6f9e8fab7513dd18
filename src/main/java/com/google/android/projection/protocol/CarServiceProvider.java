package com.google.android.projection.protocol;

/**
 * A car service that GalReceiver registers under a service id. create makes its native instance
 * with the receiver's native handle.
 */
public interface CarServiceProvider extends NativeObject {
    boolean create(int serviceId, long galReceiverHandle);
}
