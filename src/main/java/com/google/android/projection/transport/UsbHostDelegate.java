/*
 * Opens a USB host transport when given a UsbDevice and reports its detach. The constructor
 * registers a device-detached receiver on the application context; tryOpen builds a
 * UsbHostTransport, stores the callback keyed by the device and calls onConnected synchronously; a
 * detach broadcast for that device removes the callback and calls onDisconnected. shutdown
 * unregisters the receiver once.
 */
package com.google.android.projection.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.ArrayMap;

import androidx.annotation.Nullable;

import com.google.android.projection.logging.Log;
import com.google.android.projection.transport.usb.UsbHostTransport;

import java.io.IOException;
import java.util.Map;

public final class UsbHostDelegate implements TransportFactory.TransportFactoryDelegate {
    private static final String TAG = "AHU.USB_HOST_CONNECTION";
    /**
     * The receiver reads mCallbacks, declared below; all field initializers run before the
     * constructor registers the receiver, so the map exists before any broadcast can arrive.
     */
    private final BroadcastReceiver mReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    return;
                }
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice == null) {
                    return;
                }
                // Removing the entry means a second detach for the same device finds nothing and
                // calls no callback.
                TransportFactory.Callback callback = mCallbacks.remove(usbDevice);
                if (callback != null) {
                    Log.i(TAG, "Disconnected, finishing");
                    callback.onDisconnected();
                }
            }
        };
    private final Map<UsbDevice, TransportFactory.Callback> mCallbacks =
        new ArrayMap<UsbDevice, TransportFactory.Callback>();

    private final Context mAppContext;
    private boolean mIsReceiverRegistered;

    public UsbHostDelegate(Context context) {
        mAppContext = context.getApplicationContext();
        mAppContext.registerReceiver(mReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        mIsReceiverRegistered = true;
    }

    @Override
    public void shutdown() {
        // Keeps shutdown repeatable; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (mIsReceiverRegistered) {
            mAppContext.unregisterReceiver(mReceiver);
            mIsReceiverRegistered = false;
        }
    }

    @Override
    @Nullable
    public TransportFactory.FactoryHandle tryOpen(Parcelable parcelable, TransportFactory.Callback callback)
            throws IOException {
        // Anything that is not a UsbDevice, including null, is declined so the factory moves on to
        // the next delegate.
        if (!(parcelable instanceof UsbDevice)) {
            return null;
        }

        UsbManager usbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        // A missing USB service is an error rather than a decline, so the factory stops searching
        // and open throws.
        if (usbManager == null) {
            throw new IOException("Unable to get USB manager");
        }

        UsbDevice device = (UsbDevice) parcelable;
        UsbHostTransport usbHostTransport = new UsbHostTransport(usbManager, device);
        Log.d(TAG, "Started USB host connection");
        mCallbacks.put(device, callback);
        callback.onConnected(usbHostTransport);
        // The connection is reported synchronously, so the shared no-op handle is returned.
        return TransportFactory.DO_NOTHING_HANDLE;
    }
}
