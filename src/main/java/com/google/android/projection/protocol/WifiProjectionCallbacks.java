/*
 * Native code asks for the car's Wi-Fi credentials through this single call.
 */
package com.google.android.projection.protocol;

interface WifiProjectionCallbacks extends NativeCallback {
  CarWifi.CarWifiCredentials onWifiCredentialsRequest();
}
