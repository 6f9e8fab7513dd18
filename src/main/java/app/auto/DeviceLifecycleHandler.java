/*
 * Tracks the phone's lifecycle for projection. A Bluetooth connect or disconnect is passed as true
 * or false to the listener held by AutoWirelessListener.instance, and USB events are only logged.
 * launchProjection completes at once with a null result.
 */
package app.auto;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.google.android.projection.sink.embedded.service.DeviceLifecycleTracker;
import com.google.android.projection.sink.ui.AutoWirelessListener;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class DeviceLifecycleHandler implements DeviceLifecycleTracker {

    public final ListenableFuture launchProjection(BluetoothDevice device) {
        Log.e("Auto", "DeviceLifeTracker launchProjection");
        // The phone's start request is accepted at once, so it gets its start response; the TCP
        // server is opened by autoStartWireless.
        return Futures.immediateFuture(null);
    }

    public final void onConnectedTo(BluetoothDevice device) {
        // The null check skips forwarding while no listener is registered.
        if (AutoWirelessListener.instance.getListener() != null) {
            AutoWirelessListener.instance.getListener().onStateChange(true);
        }
    }

    public final void onConnectedTo(UsbDevice device) {
        Log.e("Auto", "DeviceLifeTracker onDisconnectedFrom");
    }

    public final void onDisconnectedFrom(BluetoothDevice device) {
        Log.e("Auto", "DeviceLifeTracker onDisconnectedFrom");
        // A disconnect reports false to the same listener that a connect reports true to.
        if (AutoWirelessListener.instance.getListener() != null) {
            AutoWirelessListener.instance.getListener().onStateChange(false);
        }
    }

    public final void onDisconnectedFrom(UsbDevice device) {
        Log.e("Auto", "DeviceLifeTracker onDisconnectedFrom");
    }
}
