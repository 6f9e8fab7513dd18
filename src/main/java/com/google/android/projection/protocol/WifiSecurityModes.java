/*
 * Picks the Wi-Fi security mode to use for projection; the provider argument is ignored and
 * WPA2_PERSONAL is always returned.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.proto.WifiDiscoveryProtos;

public abstract class WifiSecurityModes {
  public static WifiDiscoveryProtos.WifiSecurityMode defaultSecurityMode(
      WirelessProjectionProtocol.WifiProjectionInfoProvider wifiProjectionInfoProvider) {
    return WifiDiscoveryProtos.WifiSecurityMode.WPA2_PERSONAL;
  }
}
