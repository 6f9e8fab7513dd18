package com.google.android.projection.protocol;

import android.util.Log;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;
import com.google.protobuf.InvalidProtocolBufferException;

/** Implementation of PhoneStatusCallbacks */
public class PhoneStatus implements CarServiceProvider, PhoneStatusCallbacks {

  private static final String TAG = "AHU.PHONE_STATUS";

  /**
   * Listener interface to receive the phone status notifications from the native layer.
   */
  public interface PhoneStatusListener {
    /**
     * Notify phone status changes.
     *
     * @param callList Array of {@link Protos.PhoneStatus.Call} describing all calls
     * @param signalStrength Signal strength reported in the phone status.
     */
    void onPhoneStatus(Protos.PhoneStatus.Call[] callList, int signalStrength);
  }

  /**
   * Never assigned in Java; native code writes this handle through the field name, so its name and
   * type must stay as they are.
   */
  @UsedByNative
  private long mNativePhoneStatus;

  private final PhoneStatusListener mListener;

  public PhoneStatus(PhoneStatusListener listener) {
    mListener = listener;
  }

  @Override
  public boolean create(int version, long deviceId) {
    // Only a native result of 0 counts as success; any other code makes create report failure.
    return nativeInit(version, deviceId) == 0;
  }

  @Override
  public void destroy() {
    nativeShutdown();
  }

  @Override
  public long getNativeInstance() {
    return mNativePhoneStatus;
  }

  @Override
  public int phoneStatusCallback(byte[] message) {
    final Protos.PhoneStatus phoneStatus;
    try {
      phoneStatus = Protos.PhoneStatus.parseFrom(message);
    } catch (InvalidProtocolBufferException e) {
      Log.w(TAG, "Error parsing protocol buffer in callback", e);
      return Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber();
    }

    // Emit notification.
    mListener.onPhoneStatus(
        phoneStatus.getCallsList().toArray(new Protos.PhoneStatus.Call[] {}),
        phoneStatus.getSignalStrength());

    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  /**
   * Reports a phone action to the native PhoneStatus module.
   *
   * @return the result code of the native call.
   */
  public int input(String deviceId, String actionBytes, int type) {
    // Passes the native result code back unchanged.
    return nativeReportAction(deviceId, actionBytes, type);
  }

  private native int nativeInit(int version, long deviceId);

  private native int nativeReportAction(String deviceId, String actionBytes, int type);

  private native void nativeShutdown();
}
