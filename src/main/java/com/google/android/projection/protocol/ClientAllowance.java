/*
 * Answers whether a mobile device may use wireless projection; as written it returns true for
 * every callback and device ID.
 */
package com.google.android.projection.protocol;

public abstract class ClientAllowance {
  public static boolean isClientAllowed(
      WirelessProjectionProtocol.WifiProjectionProtocolCallback callback,
      String mobileDeviceId) {
    return true;
  }
}
