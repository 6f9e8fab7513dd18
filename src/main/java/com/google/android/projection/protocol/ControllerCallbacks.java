/*
 * Control-channel messages that native code delivers to GalReceiver, one method per message kind.
 * Every method returns void, so none of them hands a status back to native code.
 */
package com.google.android.projection.protocol;

/** Calls that native code makes on GalReceiver for messages of the control channel. */
interface ControllerCallbacks extends NativeCallback {
    void byeByeRequestCallback(int reason);

    void byeByeResponseCallback();

    void carConnectedDevicesRequestCallback();

    void userSwitchRequestCallback(GalReceiver.ConnectedDevice device);

    void navigationFocusCallback(int focusType);

    /**
     * The bug report target arrives as a raw file descriptor number held in a long.
     */
    void bugreportRequestCallback(long fileDescriptor);

    void audioFocusRequestCallback(int requestType);

    void batteryStatusNotificationCallback(int level, int minutes, boolean chargingEnabled);

    void serviceDiscoveryRequestCallback(byte[] carId, byte[] projectedModeIcon, byte[] phoneId,
                                         String bluetoothAddress, String manufacturer,
                                         String instanceId);

    /**
     * Both latency callbacks carry the ids whose transport latency changed state.
     */
    void highLatencyCallback(int[] highTransportLatencyIds);

    void latencyBackToNormalCallback(int[] highTransportLatencyIds);

    void unrecoverableErrorCallback(int messageStatus);

    void voiceSessionNotificationCallback(int sessionStatus);
}
