/*
 * Holds debug-only state: a simulated location provider built from the context and a keyboard
 * lockout mode taking one of the three constants. shutdown passes through to the provider to stop
 * its simulator updates.
 */
package com.google.android.projection.sink.debug;

import android.content.Context;

/**
 * Aggregates debug features like simulation location, etc.
 */
public class DebugContext {

  public static final int KEYBOARD_LOCKOUT_AUTO = 0;
  public static final int KEYBOARD_LOCKOUT_FORCE = 1;
  public static final int KEYBOARD_LOCKOUT_OVERRIDE = 2;

  private final SimulatedLocationProvider mSimulatedLocationProvider;
  /**
   * Stays 0 (KEYBOARD_LOCKOUT_AUTO) until set; the setter does not check the range.
   */
  private int mKeyboardLockoutMode;

  public DebugContext(Context context) {
    mSimulatedLocationProvider = new SimulatedLocationProvider(context);
  }

  public int getKeyboardLockoutMode() {
    return mKeyboardLockoutMode;
  }

  public SimulatedLocationProvider getSimulatedLocationProvider() {
    return mSimulatedLocationProvider;
  }

  public void setKeyboardLockoutMode(int keyboardLockoutMode) {
    mKeyboardLockoutMode = keyboardLockoutMode;
  }

  public void shutdown() {
    mSimulatedLocationProvider.shutdown();
  }
}
