package com.google.android.projection.protocol;

import android.util.Log;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Manage routing engine navigation information.
 */
public class NavigationStatus implements CarServiceProvider, NavigationStatusCallbacks {
  /**
   * Interface for monitoring Android Auto Navigation information.
   */
  public interface NavigationStatusListener {
    /**
     * A description of the next turn manuever.
     * @param road The name of the road
     * @param turnSide Side of the road to perform the manuever
     * @param event The type of the maneuver
     */
    void onNextTurn(String road, int turnSide, int event, byte[] turnImage,
        int turnNumber, int turnAngle);

    /**
     * Distance to the next maneuver.
     * @param meters Distance in meters
     * @param timeSeconds Time until maneuver
     */
    void onNextTurnDistance(int meters, int timeSeconds, int e, int distanceUnits);

    /**
     * Current navigation service status (running, off, reroute).
     */
    void onStatus(int status);

    /**
     * Current navigation state.
     */
    void onNavigationState(Protos.NavigationState state);

    /**
     * Current position while navigating.
     */
    void onNavigationCurrentPosition(Protos.NavigationCurrentPosition position);
  }

  /**
   * Set and read by native code under this exact name.
   */
  @UsedByNative
  private long mNativeNavigationStatus;

  private final NavigationStatusListener mListener;

  /**
   * Nothing in these configuration fields reaches native code until create(); they are fixed once
   * the object is constructed.
   */
  private final int mMinIntervalMs;
  private final int mInstrumentClusterType;
  private final int mHeight;
  private final int mWidth;
  private final int mColorDepthBits;

  public static final int DISPLAY_DISTANCE_METERS = Protos.NavigationNextTurnDistanceEvent.DistanceUnits.METERS.getNumber();
  public static final int DISPLAY_DISTANCE_KILOMETERS = Protos.NavigationNextTurnDistanceEvent.DistanceUnits.KILOMETERS.getNumber();
  public static final int DISPLAY_DISTANCE_KILOMETERS_P1 = Protos.NavigationNextTurnDistanceEvent.DistanceUnits.KILOMETERS_P1.getNumber();
  public static final int DISPLAY_DISTANCE_MILES_P1 = Protos.NavigationNextTurnDistanceEvent.DistanceUnits.MILES_P1.getNumber();
  public static final int DISPLAY_DISTANCE_FEET = Protos.NavigationNextTurnDistanceEvent.DistanceUnits.FEET.getNumber();
  public static final int DISPLAY_DISTANCE_YARDS = Protos.NavigationNextTurnDistanceEvent.DistanceUnits.YARDS.getNumber();

  private final static String TAG = "AHU.NAVIGATION";

  /**
   * clusterType must be non-null, because only its numeric value is stored.
   */
  public NavigationStatus(NavigationStatusListener listener, int minImageIntervalMs,
                          Protos.NavigationStatusService.InstrumentClusterType clusterType, int height, int width, int colorDepthBits) {
    mListener = listener;
    mMinIntervalMs = minImageIntervalMs;
    mInstrumentClusterType = clusterType.getNumber();
    mHeight = height;
    mWidth = width;
    mColorDepthBits = colorDepthBits;
  }

  @Override
  public boolean create(int protocolVersion, long protocolHandler) {
    // nativeStart runs only after a successful init; on failure nothing is started and false is
    // returned.
    if (nativeInit(protocolVersion, protocolHandler, mMinIntervalMs, mInstrumentClusterType,
        mHeight, mWidth, mColorDepthBits) == 0) {
      // Start receiving updates as soon as the native side is initialized.
      nativeStart();
      return true;
    }
    return false;
  }

  /**
   * Called from native layer
   */
  @Override
  public void navigationCurrentPositionCallback(byte[] currentPositionPbOut) {
    Protos.NavigationCurrentPosition pos;
    try {
      // Parsed with an empty extension registry, so no extensions are resolved.
      pos = Protos.NavigationCurrentPosition.parseFrom(
          currentPositionPbOut, ExtensionRegistryLite.getEmptyRegistry());
    } catch (InvalidProtocolBufferException e) {
      Log.e(TAG, "Error parsing protocol buffer in callback", e);
      // A malformed buffer is logged and then rethrown unchecked, so the listener is never called
      // with a partial message.
      throw new IllegalArgumentException("Error parsing protocol buffer in callback", e);
    }
    mListener.onNavigationCurrentPosition(pos);
  }

  /**
   * Called from native layer
   */
  @Override
  public void navigationStateCallback(byte[] navStatePbOut) {
    Protos.NavigationState pos;
    try {
      pos = Protos.NavigationState.parseFrom(navStatePbOut, ExtensionRegistryLite.getEmptyRegistry());
    } catch (InvalidProtocolBufferException e) {
      Log.e(TAG, "Error parsing protocol buffer in callback", e);
      throw new IllegalArgumentException("Error parsing protocol buffer in callback: ", e);
    }
    mListener.onNavigationState(pos);
  }

  @Override
  public void destroy() {
    nativeStop();
  }

  @Override
  public long getNativeInstance() {
    return mNativeNavigationStatus;
  }

  @Override
  public void navigationNextTurnCallback(String road, int event,
      int turnSide, byte[] image, int turnNumber, int turnAngle) {
    mListener.onNextTurn(road, turnSide, event, image, turnNumber, turnAngle);
  }

  @Override
  public void navigationNextTurnDistanceCallback(int meters, int timeSeconds,
      int e, int distanceUnits) {
    mListener.onNextTurnDistance(meters, timeSeconds, e, distanceUnits);
  }

  /**
   * Forwarded as a raw number, with no mapping in this class.
   */
  @Override
  public void navigationStatusCallback(int status) {
    mListener.onStatus(status);
  }

  /**
   * After start is called, the NavigationListener interface will start receiving updates.
   */
  public void start() {
    nativeStart();
  }

  private native int nativeInit(int protocolVersion, long protocolHandler,
      int minImageIntervalMs, int instrumentClusterType, int height, int width, int colorDepthBits);
  private native void nativeStart();
  private native void nativeStop();
}
