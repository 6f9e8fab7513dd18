/*
 * Native code hands over phone status as message bytes and gets an int back.
 */
package com.google.android.projection.protocol;

interface PhoneStatusCallbacks extends NativeCallback {
  int phoneStatusCallback(byte[] message);
}
