/*
 * Broadcast receiver for USB device attach. For an attached device whose device class is 0, it
 * interrupts any running factoryHandle and then starts host mode on the fragment with that device.
 * If the interrupt throws, it logs and returns without starting host mode.
 */
package app.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.valdetra.carlink.auto.AutoFragment;

public final class UsbAttachReceiver extends BroadcastReceiver {
    public UsbAttachReceiver(AutoFragment fragment) {
        this.autoFragment = fragment;
    }

    public final AutoFragment autoFragment;

    public final void onReceive(Context context, Intent inIn) {
        if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(inIn.getAction())) {
            UsbDevice device = (UsbDevice) inIn.getParcelableExtra("device");
            // Device class 0 means the class is set per interface in the USB standard; devices
            // with any other class are ignored.
            if (device != null && device.getDeviceClass() == 0) {
                // This if has no braces and covers only the try, so host mode starts whether or
                // not a factoryHandle exists.
                if (this.autoFragment.factoryHandle != null)
                    try {
                        this.autoFragment.factoryHandle.interrupt();
                    }catch (Exception e) {
                        Log.w("AHU.MAIN_ACTIVITY", "Failed to interrupt previous attempt to establish Transport", e);
                        return;
                    }

                this.autoFragment.startHostMode(device);
            }
        }
    }
}
