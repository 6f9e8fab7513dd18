/*
 * Wi-Fi transport endpoint that hands the car's BSSID to native code and serves Wi-Fi credentials
 * back to it. create must run first so nativeInit can set up the native side. destroy shuts it
 * down. onWifiCredentialsRequest answers credential requests by delegating to the supplied
 * CarWifi.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;

public class WifiProjectionEndpoint implements CarServiceProvider, WifiProjectionCallbacks {
  private String carWifiBssid;
  private CarWifi carWifi;
  @UsedByNative
  private long nativeWifiProjectionEndpoint;

  private native int nativeInit(int transportType, long nativeSession, String carBssid);

  private native void nativeShutdown();

  public WifiProjectionEndpoint(String carWifiBssid, CarWifi carWifi) {
    this.carWifiBssid = carWifiBssid;
    this.carWifi = carWifi;
    // The null check runs after both fields are assigned, but a null BSSID still fails
    // construction with NullPointerException before any native call can see it.
    if (carWifiBssid == null) {
      throw new NullPointerException("Null car wifi BSSID");
    }
  }

  @Override
  public boolean create(int transportType, long nativeSession) {
    // The native init reports success as 0; any other return code makes create return false.
    return nativeInit(transportType, nativeSession, carWifiBssid) == 0;
  }

  @Override
  public void destroy() {
    nativeShutdown();
  }

  @Override
  public long getNativeInstance() {
    return nativeWifiProjectionEndpoint;
  }

  @Override
  public CarWifi.CarWifiCredentials onWifiCredentialsRequest() {
    // Delegates straight to CarWifi, so the credentials are whatever that object holds when native
    // code asks.
    return carWifi.getCarWifiCredentials();
  }
}
