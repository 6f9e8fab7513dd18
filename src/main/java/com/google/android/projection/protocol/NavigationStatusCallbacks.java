/*
 * Navigation updates from native code. Position and state arrive as byte arrays, while turns and
 * distances come as separate fields; none of the calls returns a status.
 */
package com.google.android.projection.protocol;

interface NavigationStatusCallbacks extends NativeCallback {
  void navigationCurrentPositionCallback(byte[] currentPositionPbOut);

  void navigationStateCallback(byte[] navStatePbOut);

  void navigationNextTurnCallback(String road, int event, int turnSide, byte[] image,
      int turnNumber, int turnAngle);

  void navigationNextTurnDistanceCallback(int meters, int timeSeconds, int e, int distanceUnits);

  void navigationStatusCallback(int status);
}
