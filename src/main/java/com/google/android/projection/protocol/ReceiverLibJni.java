package com.google.android.projection.protocol;

import android.os.Build;

/** Handles loading GAL libraries for receiver API. */
class ReceiverLibJni {
  private static boolean isLoaded;

  public static synchronized void load() {
    // Synchronized so concurrent callers load once; under Robolectric nothing loads.
    if (!isLoaded && !"robolectric".equals(Build.FINGERPRINT)) {
      System.loadLibrary("galreceiver_jni");
      isLoaded = true;
    }
  }

  // Disallow instantiation
  private ReceiverLibJni() {}
}
