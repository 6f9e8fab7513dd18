/*
 * Opens a USB accessory transport when given a UsbAccessory and reports its detach. The
 * constructor registers a detach receiver on the application context; tryOpen builds the
 * transport, records the callback under the accessory and calls onConnected at once; when a
 * matching detach broadcast arrives the callback is removed and gets onDisconnected. shutdown
 * unregisters the receiver, after which stored callbacks get no further disconnect notice.
 */
package com.google.android.projection.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.ArrayMap;

import androidx.annotation.Nullable;

import com.google.android.projection.logging.Log;
import com.google.android.projection.transport.usb.UsbAccessoryTransport;

import java.io.IOException;
import java.util.Map;

final class UsbAccessoryDelegate implements TransportFactory.TransportFactoryDelegate {
    private static final String TAG = "AHU.USB_ACC_CONNECTION";
    private final Context mAppContext;
    /**
     * One callback per accessory; opening the same accessory again replaces the earlier callback,
     * so only the latest one hears of a detach.
     */
    private final Map<UsbAccessory, TransportFactory.Callback> mCallbacks = new ArrayMap<>();
    private final BroadcastReceiver mAccessoryDetachedReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(intent.getAction())) {
                        return;
                    }
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                    if (accessory == null) {
                        return;
                    }
                    // Using remove rather than get means each recorded open gets at most one
                    // onDisconnected, even if the detach is broadcast twice.
                    TransportFactory.Callback callback = mCallbacks.remove(accessory);
                    if (callback != null) {
                        Log.i(TAG, "Disconnected, finishing");
                        callback.onDisconnected();
                    }
                }
            };
    private boolean mIsReceiverRegistered;

    public UsbAccessoryDelegate(Context context) {
        this.mAppContext = context.getApplicationContext();
        mAppContext.registerReceiver(
                mAccessoryDetachedReceiver,
                new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
        mIsReceiverRegistered = true;
    }

    @Override
    public void shutdown() {
        // Guards against unregistering twice, which Android rejects with IllegalArgumentException.
        if (mIsReceiverRegistered) {
            mAppContext.unregisterReceiver(mAccessoryDetachedReceiver);
            mIsReceiverRegistered = false;
        }
    }

    @Override
    @Nullable
    public TransportFactory.FactoryHandle tryOpen(Parcelable parcelable, TransportFactory.Callback callback)
            throws IOException {
        if (!(parcelable instanceof UsbAccessory)) {
            return null;
        }
        UsbManager usbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            throw new IOException("Unable to get USB manager");
        }
        UsbAccessory accessory = (UsbAccessory) parcelable;
        UsbAccessoryTransport transport = new UsbAccessoryTransport(usbManager, accessory);
        Log.d(TAG, "Started USB accessory connection");
        // The callback is recorded before onConnected so that a detach seen from here on can be
        // delivered; onConnected runs on the calling thread before tryOpen returns.
        mCallbacks.put(accessory, callback);
        callback.onConnected(transport);
        // Nothing runs in the background here, so the returned handle has nothing to interrupt.
        return TransportFactory.DO_NOTHING_HANDLE;
    }
}
