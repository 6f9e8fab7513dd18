package com.google.android.projection.protocol;

/** Marks an interface whose methods native code calls. */
interface NativeCallback {
}
