package com.google.android.projection.sink.embedded.service;

import android.bluetooth.BluetoothDevice;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Told by the wireless handshake (BluetoothExplorer, RfCommConnection) when a phone connects over
 * RFCOMM, disconnects, or asks to start projection.
 */
public interface DeviceLifecycleTracker {
    /** Starts projection to the phone; the future completes once it has started or failed. */
    ListenableFuture<Void> launchProjection(BluetoothDevice device);

    void onConnectedTo(BluetoothDevice device);

    void onDisconnectedFrom(BluetoothDevice device);
}
