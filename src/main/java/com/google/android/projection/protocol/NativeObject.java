package com.google.android.projection.protocol;

/** An object backed by a native instance. */
public interface NativeObject {
    void destroy();

    long getNativeInstance();
}
