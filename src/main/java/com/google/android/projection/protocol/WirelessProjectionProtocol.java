/*
 * Java half of the wireless projection protocol, whose state machine runs in native code loaded by
 * the static initializer. The constructor flattens its configuration into primitives, strings and
 * serialized bytes that native code reads directly. Callers report transport connections through
 * onNewConnection and clientDisconnected, then call startProjection, which returns a
 * StartResultFuture whose get blocks in native code. Native code calls back into Java through
 * logDiscoveryMessage, WifiProjectionProtocolCallback and WifiProjectionInfoProviderInternal.
 */
package com.google.android.projection.protocol;

import android.util.Log;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Common.HeadUnitInfo;
import com.google.android.projection.proto.Common.PhoneInfo;
import com.google.android.projection.proto.WifiDiscoveryProtos.MessageStatus;
import com.google.android.projection.proto.WifiDiscoveryProtos.StartRequestReason;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiChannelType;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiConnectStatus;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiConnectionRejection;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiInfoRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiInfoResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiMessageType;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiPingRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiPingResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiSecurityMode;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiStartRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiStartResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiVersionRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiVersionResponse;
import com.google.android.projection.proto.WifiProjectionProtocol;
import com.google.android.projection.proto.WifiProjectionProtocol.MessageDirection;
import com.google.android.projection.proto.WifiProjectionProtocol.ProjectionStartResult;
import com.google.android.projection.proto.WifiProjectionProtocol.TransportType;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WirelessProjectionProtocol implements NativeObject {
  private static final String TAG = "AHU.WPP";
  @UsedByNative
  private final WifiProjectionProtocolCallback callback;
  @UsedByNative
  private final WifiProjectionProtocolLoggingCallback loggingCallback;
  @UsedByNative
  private long nativeInstance;
  @UsedByNative
  private final boolean autoLaunch;
  @UsedByNative
  private final byte[] headUnitInfo;
  @UsedByNative
  private final String wppSocketIp;
  @UsedByNative
  private final int wppSocketPort;
  @UsedByNative
  private final int[] supportedWifiFrequenciesMhz;
  @UsedByNative
  private final int wifiChannelType;
  @UsedByNative
  private final WifiProjectionInfoProviderInternal wifiProjectionInfoProvider;

  static {
    // Runs on class load, so the library is present before any native method here can be called.
    ReceiverLibJni.load();
  }

  public WirelessProjectionProtocol(WifiProjectionProtocolCallback callback,
      WifiProjectionInfoProvider wifiProjectionInfoProvider, WifiChannelType wifiChannelType,
      int[] supportedWifiFrequenciesMhz, HeadUnitInfo headUnitInfo,
      InetSocketAddress wppSocket, boolean autoLaunch,
      WifiProjectionProtocolLoggingCallback loggingCallback) {
    this.callback = callback;
    this.wifiProjectionInfoProvider =
        new WifiProjectionInfoProviderInternal(wifiProjectionInfoProvider);
    this.wifiChannelType = wifiChannelType.getNumber();
    // The array is copied, so later changes to the caller's array do not reach what native code
    // reads.
    this.supportedWifiFrequenciesMhz = supportedWifiFrequenciesMhz.clone();
    this.headUnitInfo = headUnitInfo.toByteArray();
    // An unresolved InetSocketAddress has a null getAddress(), which makes construction fail with
    // NullPointerException.
    this.wppSocketIp = wppSocket.getAddress().getHostAddress();
    this.wppSocketPort = wppSocket.getPort();
    this.autoLaunch = autoLaunch;
    // May be null; logDiscoveryMessage checks for that and then does nothing.
    this.loggingCallback = loggingCallback;
  }

  @UsedByNative
  private void logDiscoveryMessage(String mobileDeviceId, int direction, int typeNumber,
      byte[] message) {
    if (loggingCallback == null) {
      return;
    }

    // forNumber returns null for numbers the enum does not define, so such messages are rejected
    // here.
    WifiMessageType type = WifiMessageType.forNumber(typeNumber);
    if (type == null) {
      Log.e(TAG, "Unrecognized Wi-Fi message type.");
      return;
    }

    Parser<? extends MessageLite> parser;
    switch(type) {
      case MESSAGE_WIFI_REQUEST_START_BT:
        parser = WifiStartRequest.parser();
        break;
      case MESSAGE_WIFI_REQUEST_INFO_BT:
        parser = WifiInfoRequest.parser();
        break;
      case MESSAGE_WIFI_RESPONSE_INFO_BT:
        parser = WifiInfoResponse.parser();
        break;
      case MESSAGE_WIFI_VERSION_REQUEST_BT:
        parser = WifiVersionRequest.parser();
        break;
      case MESSAGE_WIFI_VERSION_RESPONSE_BT:
        parser = WifiVersionResponse.parser();
        break;
      case MESSAGE_WIFI_CONNECT_STATUS_BT:
        parser = WifiConnectStatus.parser();
        break;
      case MESSAGE_WIFI_RESPONSE_START_BT:
        parser = WifiStartResponse.parser();
        break;
      case MESSAGE_WIFI_PING_REQUEST_BT:
        parser = WifiPingRequest.parser();
        break;
      case MESSAGE_WIFI_PING_RESPONSE_BT:
        parser = WifiPingResponse.parser();
        break;
      case MESSAGE_WIFI_CONNECTION_REJECTION_BT:
        parser = WifiConnectionRejection.parser();
        break;
      // Enum values without a listed parser end up here and are dropped by the null check below,
      // the same as unknown numbers.
      default:
        parser = null;
    }
    if (parser == null) {
      Log.e(TAG, "Unrecognized Wi-Fi message type.");
      return;
    }

    try {
      MessageDirection messageDirection = MessageDirection.forNumber(direction);
      // An unknown direction does not stop the message from being logged; it is reported as
      // MESSAGE_DIRECTION_UNKNOWN.
      if (messageDirection == null) {
        messageDirection = MessageDirection.MESSAGE_DIRECTION_UNKNOWN;
      }
      loggingCallback.onMessage(mobileDeviceId, messageDirection, type, parser.parseFrom(message));
    } catch (InvalidProtocolBufferException e) {
      // Malformed bytes are caught here, so a parse error never propagates back into the native
      // caller.
      Log.e(TAG, "Failed to parse protocol buffer", e);
    }
  }

  private native void onConnect(String clientId, int transportTypeNumber, InputStream socketIn,
      OutputStream socketOut);

  public void onNewConnection(String clientId, TransportType transportType, InputStream socketIn,
      OutputStream socketOut) {
    // Native code takes the transport as its enum number, so the enum is converted before the
    // call.
    onConnect(clientId, transportType.getNumber(), socketIn, socketOut);
  }

  private native void onDisconnect(String clientId);

  public void clientDisconnected(String clientId) {
    onDisconnect(clientId);
  }

  /**
   * Untimed wait used by StartResultFuture.get(); it calls the native timed get with a timeout of
   * -1 seconds.
   */
  private WifiProjectionProtocol.ProjectionStartResult get(StartResultFuture future) {
    try {
      // The native call may throw TimeoutException without declaring it.
      if (false) {
        // This dead throw makes TimeoutException reachable, so the compiler accepts the catch
        // below.
        throw (TimeoutException) null;
      }
      return get(future, -1, TimeUnit.SECONDS);
    } catch (TimeoutException e) {
      // A timeout reaching this untimed path is rethrown as an unchecked AssertionError.
      throw new AssertionError(e);
    }
  }

  private native WifiProjectionProtocol.ProjectionStartResult get(StartResultFuture future,
      long timeout,
      TimeUnit unit);

  @Override
  public void destroy() {}

  public Future<WifiProjectionProtocol.ProjectionStartResult> startProjection(String clientId,
      StartRequestReason startReason) {
    // Converts the reason to its enum number for the native overload; the returned Future is
    // resolved through the native get.
    return startProjection(clientId, startReason.getNumber());
  }

  private native Future<WifiProjectionProtocol.ProjectionStartResult> startProjection(
      String clientId,
      int startReasonNumber);

  @Override
  public long getNativeInstance() {
    return nativeInstance;
  }

  @UsedByNative
  public static class ClientInfo {
    private final String mobileDeviceId;
    private final TransportType transportType;
    private final Map<TransportType, String> transportToEphemeralId;
    private final String deviceSerial;
    private final PhoneInfo phoneInfo;

    @UsedByNative
    public ClientInfo(String mobileDeviceId, TransportType transportType,
        Map<TransportType, String> transportToEphemeralId, String deviceSerial,
        PhoneInfo phoneInfo) {
      this.mobileDeviceId = mobileDeviceId;
      this.transportType = transportType;
      this.transportToEphemeralId =
          Collections.unmodifiableMap(new HashMap<>(transportToEphemeralId));
      this.deviceSerial = deviceSerial;
      this.phoneInfo = phoneInfo;
    }

    @Override
    public boolean equals(Object other) {
      if (!(other instanceof ClientInfo)) {
        return false;
      }
      final ClientInfo o = (ClientInfo) other;
      // Compares all five fields with null-safe Objects.equals, and hashCode hashes the same five
      // fields, so equal objects always have equal hashes.
      return Objects.equals(mobileDeviceId, o.mobileDeviceId)
             && Objects.equals(transportType, o.transportType)
             && Objects.equals(transportToEphemeralId, o.transportToEphemeralId)
             && Objects.equals(deviceSerial, o.deviceSerial)
             && Objects.equals(phoneInfo, o.phoneInfo);
    }

    @Override
    public int hashCode() {
      return Objects.hash(mobileDeviceId, transportType, transportToEphemeralId, deviceSerial,
          phoneInfo);
    }

    public String getMobileDeviceId() {
      return mobileDeviceId;
    }

    public Map<TransportType, String> getTransportToEphemeralId() {
      // Returns the unmodifiable copy, so calling put on it throws UnsupportedOperationException.
      return transportToEphemeralId;
    }

    public TransportType getTransportType() {
      return transportType;
    }

    public String getDeviceSerial() {
      return deviceSerial;
    }

    public PhoneInfo getPhoneInfo() {
      return phoneInfo;
    }
  }

  @UsedByNative
  public interface WifiProjectionProtocolCallback {
    @UsedByNative
    boolean isKnownDevice(String str);

    @UsedByNative
    MessageStatus canStartProjection(ClientInfo clientInfo);

    @UsedByNative
    void onClientLost(ClientInfo clientInfo);

    @UsedByNative
    void onReadyForProjection(ClientInfo clientInfo);

    @UsedByNative
    void onWifiConnectStatus(ClientInfo clientInfo, MessageStatus status, String deviceName);

    @UsedByNative
    void onWifiVersionResponseFailure(ClientInfo clientInfo, MessageStatus status);
  }

  public interface WifiProjectionProtocolLoggingCallback {
    @UsedByNative
    void onMessage(String mobileDeviceId, MessageDirection direction, WifiMessageType messageType,
        MessageLite message);
  }

  /**
   * Source of the Wi-Fi network details and projection socket offered to phones; the wrapper below
   * queries it again on each call instead of caching.
   */
  public interface WifiProjectionInfoProvider {
    String getSsid();

    String getPassword();

    WifiSecurityMode getSecurityMode();

    String getBssid();

    InetSocketAddress getProjectionPortInfo();
  }

  @UsedByNative
  public static class WifiProjectionInfoProviderInternal implements WifiProjectionInfoProvider {
    private final WifiProjectionInfoProvider wifiProjectionInfoProvider;

    public WifiProjectionInfoProviderInternal(
        WifiProjectionInfoProvider wifiProjectionInfoProvider) {
      this.wifiProjectionInfoProvider = wifiProjectionInfoProvider;
    }

    @Override
    @UsedByNative
    public String getSsid() {
      return wifiProjectionInfoProvider.getSsid();
    }

    @Override
    @UsedByNative
    public String getPassword() {
      return wifiProjectionInfoProvider.getPassword();
    }

    @Override
    public WifiSecurityMode getSecurityMode() {
      return wifiProjectionInfoProvider.getSecurityMode();
    }

    @UsedByNative
    public int getSecurityModeInt() {
      // Yields the enum's wire number, for example the number of WPA2_PERSONAL when
      // WifiSecurityModes' default is used.
      return getSecurityMode().getNumber();
    }

    @Override
    @UsedByNative
    public String getBssid() {
      return wifiProjectionInfoProvider.getBssid();
    }

    @UsedByNative
    public String getIpAddress() {
      // Each call asks the provider afresh. An unresolved socket address, or a null one, throws
      // NullPointerException here.
      return getProjectionPortInfo().getAddress().getHostAddress();
    }

    @UsedByNative
    public int getPort() {
      return getProjectionPortInfo().getPort();
    }

    @Override
    public InetSocketAddress getProjectionPortInfo() {
      return wifiProjectionInfoProvider.getProjectionPortInfo();
    }
  }

  @UsedByNative
  public final class StartResultFuture implements Future<ProjectionStartResult> {
    @UsedByNative
    volatile ProjectionStartResult startResult = ProjectionStartResult.PROJECTION_START_RESULT_UNKNOWN;
    @UsedByNative
    volatile long nativeFutureInstance;

    @UsedByNative
    public StartResultFuture(long nativeInstance) {
      this.nativeFutureInstance = nativeInstance;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      // Cancellation is refused outright, which is why isCancelled can always return false.
      throw new UnsupportedOperationException("StartResultFuture cannot be cancelled");
    }

    @Override
    public boolean isCancelled() {
      return false;
    }

    @Override
    public boolean isDone() {
      return nativeFutureInstance == 0;
    }

    @Override
    public ProjectionStartResult get() {
      // After completion, the cached result is returned without another native call.
      if (nativeFutureInstance == 0) {
        return startResult;
      }
      // The result is cached. If the handle is still non-zero, a later get calls native code again
      // rather than reusing the cache.
      startResult = WirelessProjectionProtocol.this.get(this);
      return startResult;
    }

    @Override
    public ProjectionStartResult get(long timeout, TimeUnit unit) {
      if (nativeFutureInstance == 0) {
        return startResult;
      }
      // The timed variant passes the caller's timeout through unchanged. Any TimeoutException from
      // native code escapes undeclared, unlike the untimed path.
      startResult = WirelessProjectionProtocol.this.get(this, timeout, unit);
      return startResult;
    }
  }
}
