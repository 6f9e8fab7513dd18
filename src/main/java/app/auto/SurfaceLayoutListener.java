/*
 * One-shot layout listener: on the first global layout it unregisters itself from the surface
 * view's tree observer and then starts host mode for the stored USB device.
 */
package app.auto;

import android.hardware.usb.UsbDevice;

import com.google.android.projection.sink.R;
import com.valdetra.carlink.auto.AutoFragment;

public final class SurfaceLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    public final AutoFragment autoFragment;
    public final UsbDevice usbDevice;

    public SurfaceLayoutListener(AutoFragment fragment, UsbDevice device) {
        this.autoFragment = fragment;
        this.usbDevice = device;
    }

    public final void onGlobalLayout() {
        // Unregistering first keeps later layout passes from starting host mode again.
        this.autoFragment.getView().findViewById(R.id.surface).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.autoFragment.startHostMode(this.usbDevice);
    }
}
