package com.google.android.projection.protocol;

/** What native code is handed as the transport of a session (see Transport). */
public interface ConnectionConfigurationCallbacks extends NativeCallback {
}
