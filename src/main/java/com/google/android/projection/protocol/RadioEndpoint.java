/*
 * Connects native radio protocol code to a Radio implementation in both directions. create runs
 * nativeInit and, only when it returns 0, sends every RadioProperties from the Radio to native
 * code before reporting success. Native requests arrive through the RadioCallbacks methods, and
 * each of them calls the corresponding Radio method and returns that method's int unchanged.
 * Responses travel the other way through the Radio.RadioEndpoint methods, which turn lists into
 * arrays and call a native send method. destroy calls nativeShutdown, and getNativeInstance
 * reports mNativeRadioEndpoint.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.protocol.Radio.RadioProperties;
import com.google.android.projection.protocol.Radio.RadioState;
import com.google.android.projection.protocol.Radio.RadioStationInfo;
import com.google.android.projection.protocol.Radio.StationPresetList;
import com.google.android.projection.protocol.Radio.TrafficIncident;

import java.util.List;

/** Implementation of RadioCallbacks */
public class RadioEndpoint implements CarServiceProvider, RadioCallbacks, Radio.RadioEndpoint {

  private static final String TAG = "GAL";

  /**
   * No Java code in this class assigns this field, so it reads 0 unless native code stores a value
   * in it. getNativeInstance returns it as is.
   */
  @UsedByNative
  private long mNativeRadioEndpoint;

  /**
   * Set once in the constructor and used by create and by every request handler. A null Radio
   * makes those calls throw NullPointerException.
   */
  private Radio mRadio;

  public RadioEndpoint(Radio endpoint) {
    mRadio = endpoint;
  }

  @Override
  public boolean create(int version, long deviceId) {
    if (nativeInit(version, deviceId) == 0) {
      // Passing an empty array to toArray lets the list allocate a RadioProperties[] of the right
      // size. Two properties in the list, for example, produce a two-element array in list order.
      nativeSetRadioConfiguration(mRadio.getRadioProperties().toArray(new RadioProperties[] {}));
      return true;
    }
    return false;
  }

  @Override
  public void destroy() {
    nativeShutdown();
  }

  @Override
  public long getNativeInstance() {
    return mNativeRadioEndpoint;
  }

  /**
   * None of the request handlers catches exceptions, so anything thrown by the Radio propagates
   * straight back to the native caller.
   */
  @Override
  public int onCancelRadioOperationsRequest(int requestId) {
    return mRadio.cancel(requestId);
  }

  @Override
  public int onConfigureChannelSpacingRequest(int radioId, int channelSpacing) {
    return mRadio.configureChannelSpacing(radioId, channelSpacing);
  }

  @Override
  public RadioState onGetCurrentRadioState() {
    return mRadio.getCurrentRadioState();
  }

  @Override
  public int onGetProgramListRequest(int radioId) {
    return mRadio.getProgramList(radioId);
  }

  @Override
  public int onGetTrafficUpdateRequest(int radioId) {
    return mRadio.getTrafficUpdate(radioId);
  }

  /**
   * radioSourceId is passed through as the radioId argument of Radio.mute.
   */
  @Override
  public int onMuteRadioRequest(int radioSourceId, boolean enable) {
    return mRadio.mute(radioSourceId, enable);
  }

  @Override
  public int onRadioSourceRequest() {
    return mRadio.enableRadioSource();
  }

  @Override
  public int onScanStationsRequest(
      int radioId, boolean forward, boolean originalChannel, boolean includeEmpty) {
    return mRadio.scan(radioId, forward, originalChannel, includeEmpty);
  }

  @Override
  public int onSeekStationRequest(int radioId, boolean forward, boolean onlyLoaded) {
    return mRadio.seek(radioId, forward, onlyLoaded);
  }

  @Override
  public int onSelectActiveRadioRequest(int radioId) {
    return mRadio.selectRadio(radioId);
  }

  @Override
  public int onStepChannelRequest(int radioId, boolean forward, boolean onlyLoaded) {
    return mRadio.step(radioId, forward, onlyLoaded);
  }

  @Override
  public int onTuneToStationRequest(int radioId, int channel, int subChannel) {
    return mRadio.tune(radioId, channel, subChannel);
  }

  @Override
  public int sendActiveRadioResponse(int requestId, int radioId, RadioStationInfo stationInfo) {
    return nativeSendActiveRadioNotification(requestId, radioId, stationInfo);
  }

  @Override
  public int sendCancelResponse(int requestId, int radioId) {
    return nativeSendCancelRadioOperationsResponse(requestId, radioId);
  }

  @Override
  public int sendChannelSpacingResponse(int requestId, int radioId, int channelSpacing) {
    return nativeSendConfigureChannelSpacingResponse(requestId, radioId, channelSpacing);
  }

  @Override
  public int sendProgramListResponse(
      int requestId, int radioId, boolean valid, List<RadioStationInfo> programList) {
    // A null programList throws NullPointerException before the native call is made. An empty list
    // sends a zero-length array.
    return nativeSendGetProgramListResponse(
        requestId, radioId, valid, programList.toArray(new RadioStationInfo[] {}));
  }

  @Override
  public int sendStationPresetsResponse(List<StationPresetList> stationPresetLists) {
    // All preset lists are sent in one native call. No request id or radio id accompanies them.
    return nativeSendGetStationPresetsResponse(
        stationPresetLists.toArray(new Radio.StationPresetList[] {}));
  }

  @Override
  public int sendTrafficUpdateResponse(
      int requestId, int radioId, List<TrafficIncident> trafficIncidents) {
    // The TrafficIncident objects reach native code through this array, with their fields read as
    // they stand.
    return nativeSendGetTrafficUpdateResponse(
        requestId, radioId, trafficIncidents.toArray(new TrafficIncident[] {}));
  }

  @Override
  public int sendMuteResponse(int requestId, int radioId, boolean muted) {
    return nativeSendMuteRadioResponse(requestId, radioId, muted);
  }

  @Override
  public int sendRadioSourceResponse(int requestId, boolean enabled) {
    return nativeSendRadioSourceResponse(requestId, enabled);
  }

  @Override
  public int sendRadioStationInfoNotification(int requestId, RadioStationInfo stationInfo) {
    return nativeSendRadioStationInfoNotification(requestId, stationInfo);
  }

  @Override
  public int sendScanResponse(int requestId, int radioId, boolean reverted) {
    return nativeSendScanStationsResponse(requestId, radioId, reverted);
  }

  @Override
  public int sendSeekResponse(int requestId, int radioId) {
    return nativeSendSeekStationResponse(requestId, radioId);
  }

  @Override
  public int sendStepResponse(int requestId, int radioId) {
    return nativeSendStepChannelResponse(requestId, radioId);
  }

  @Override
  public int sendTuneResponse(int requestId, int radioId) {
    return nativeSendTuneToStationResponse(requestId, radioId);
  }

  /**
   * create treats a return value of 0 as success. Any other value makes create return false
   * without querying the Radio.
   */
  private native int nativeInit(int version, long deviceId);

  private native void nativeShutdown();

  // Response methods.

  private native int nativeSendActiveRadioNotification(
      int radioId, int status, RadioStationInfo stationInfo);

  private native int nativeSendCancelRadioOperationsResponse(int status, int radioId);

  private native int nativeSendConfigureChannelSpacingResponse(
      int radioId, int status, int channelSpacing);

  private native int nativeSendGetProgramListResponse(
      int radioId, int status, boolean valid, RadioStationInfo[] programList);

  private native int nativeSendGetStationPresetsResponse(StationPresetList[] stationPresetLists);

  private native int nativeSendGetTrafficUpdateResponse(
      int radioId, int status, TrafficIncident[] incidents);

  private native int nativeSendMuteRadioResponse(int radioId, int status, boolean muted);

  private native int nativeSendRadioSourceResponse(int radioSourceId, boolean enabled);

  private native int nativeSendRadioStationInfoNotification(int radioId, RadioStationInfo info);

  private native int nativeSendScanStationsResponse(int requestId, int radioId, boolean reverted);

  private native int nativeSendSeekStationResponse(int requestId, int radioId);

  private native int nativeSendStepChannelResponse(int requestId, int radioId);

  private native int nativeSendTuneToStationResponse(int requestId, int radioId);

  /**
   * Receives the array that create builds. create is the only caller in this class, so
   * configuration is sent once per successful create.
   */
  private native int nativeSetRadioConfiguration(RadioProperties[] radioProperties);
}
