/*
 * Radio requests that native code forwards to Java. Each request callback returns an int to native
 * code, while onGetCurrentRadioState instead returns a whole RadioState object.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.protocol.Radio.RadioState;

interface RadioCallbacks extends NativeCallback {
  int onCancelRadioOperationsRequest(int requestId);

  int onConfigureChannelSpacingRequest(int radioId, int channelSpacing);

  RadioState onGetCurrentRadioState();

  int onGetProgramListRequest(int radioId);

  int onGetTrafficUpdateRequest(int radioId);

  int onMuteRadioRequest(int radioSourceId, boolean enable);

  int onRadioSourceRequest();

  /**
   * Scan direction and the channels to include arrive as separate flags.
   */
  int onScanStationsRequest(
      int radioId, boolean forward, boolean originalChannel, boolean includeEmpty);

  int onSeekStationRequest(int radioId, boolean forward, boolean onlyLoaded);

  int onSelectActiveRadioRequest(int radioId);

  int onStepChannelRequest(int radioId, boolean forward, boolean onlyLoaded);

  int onTuneToStationRequest(int radioId, int channel, int subChannel);
}
