/*
 * Matches a USB device against fixed vendor and product id lists. The two lists are checked
 * independently, so any listed vendor id passes together with any listed product id.
 */
package app.carlink;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import android.hardware.usb.UsbDevice;

import java.util.List;


public abstract class UsbDeviceFilter {
    public static final List VENDOR_IDS = CollectionsKt.listOf(new Integer[]{21325, 6790, 5824, 1027, 13407});
    public static final List PRODUCT_IDS = CollectionsKt.listOf(new Integer[]{24609, 29987, 1500, 24597, 57360, 8496});

    public static boolean isKnownDevice(UsbDevice usbDevice) {
        Intrinsics.checkNotNullParameter(usbDevice, "usbDevice");
        return VENDOR_IDS.contains(Integer.valueOf(usbDevice.getVendorId())) && PRODUCT_IDS.contains(Integer.valueOf(usbDevice.getProductId()));
    }
}
