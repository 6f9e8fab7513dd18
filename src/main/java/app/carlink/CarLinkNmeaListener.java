/*
 * Bridges NMEA sentences from the location stack into the active CarPlay session, and holds static
 * helpers that reach shared singletons and sort USB devices by vendor and product id.
 * onNmeaMessage and getCarLink both read the global CarLink.me and both throw if it is unset. A
 * sentence is forwarded only when the service and its carPlaySession both exist. getLinkManager
 * creates the shared WifiApController on its first call and returns that same object afterwards.
 * Each USB check needs both the vendor id and the product id to appear in its lists.
 */
package app.carlink;

import kotlin.jvm.internal.Intrinsics;
import android.hardware.usb.UsbDevice;
import android.location.OnNmeaMessageListener;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.base.EventManager;

import app.audio.CarplayServer;
import app.bluetooth.WifiApController;
import app.reflect.ReflectionHelper;

public final class CarLinkNmeaListener implements OnNmeaMessageListener {
    /**
     * Four separate instances exist, but the class keeps no instance state, so any of them behaves
     * the same when registered.
     */
    public static final CarLinkNmeaListener DEFAULT = new CarLinkNmeaListener();
    public static final CarLinkNmeaListener SECONDARY = new CarLinkNmeaListener();
    public static final CarLinkNmeaListener TERTIARY = new CarLinkNmeaListener();
    public static final CarLinkNmeaListener QUATERNARY = new CarLinkNmeaListener();

    public static EventManager getBaseInstance() {
        return EventManager.Companion.getManager();
    }

    /**
     * The first caller's service becomes the controller's context; later calls ignore their
     * argument and return the existing instance.
     */
    public static WifiApController getLinkManager(CarLinkService carLinkService) {
        Intrinsics.checkNotNullParameter(carLinkService, "context");
        if (WifiApController.instance == null) {
            WifiApController.instance = new WifiApController(carLinkService);
        }
        WifiApController wifiApController = WifiApController.instance;
        Intrinsics.checkNotNull(wifiApController);
        return wifiApController;
    }

    public static boolean isWhitelistedDevice(UsbDevice usbDevice) {
        Intrinsics.checkNotNullParameter(usbDevice, "usbDevice");
        return UsbDeviceFilters.vendorIds.contains(Integer.valueOf(usbDevice.getVendorId())) && UsbDeviceFilters.extraIds.contains(Integer.valueOf(usbDevice.getProductId()));
    }

    public static boolean isBareboxDevice(UsbDevice usbDevice) {
        Intrinsics.checkNotNullParameter(usbDevice, "usbDevice");
        Class cls = String.class;
        Class<Integer> cls2 = int.class;
        Intrinsics.checkNotNull(cls2);
        // Reads the system property through reflection with a default of 0, and a null result also
        // counts as 0. Only a value of exactly 1 returns true at once; any other value leaves the
        // decision to the fixed id lists in UsbDeviceFilter.
        Integer num = (Integer) ReflectionHelper.invokeMethod("android.os.SystemProperties", null, "getInt", new Class[]{cls, cls2}, "ro.lsec.barebox", 0);
        if ((num != null ? num.intValue() : 0) == 1) {
            return true;
        }
        return UsbDeviceFilter.isKnownDevice(usbDevice);
    }

    public static boolean isSpecialDevice(UsbDevice usbDevice) {
        Intrinsics.checkNotNullParameter(usbDevice, "usbDevice");
        return UsbIdLists.VENDOR_IDS.contains(Integer.valueOf(usbDevice.getVendorId())) && UsbIdLists.PRODUCT_IDS.contains(Integer.valueOf(usbDevice.getProductId()));
    }

    @Override // android.location.OnNmeaMessageListener
    public final void onNmeaMessage(String str, long j) {
        CarplayServer carplayServer;
        if (str != null) {
            CarLink carLink = CarLink.me;
            // An unset CarLink.me ends in an exception rather than a silent skip.
            if (carLink == null) {
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
            }
            CarLinkService carLinkService = carLink.getService();
            if (carLinkService == null || (carplayServer = carLinkService.carPlaySession) == null) {
                return;
            }
            // Each non-null sentence is sent as the only string argument of command 228, with an
            // empty int array; the timestamp is not passed on.
            carplayServer.sendCommand(228, new String[]{str}, new int[0]);
        }
    }

    public static CarLink getCarLink() {
        CarLink carLink = CarLink.me;
        if (carLink == null) {
            Intrinsics.throwUninitializedPropertyAccessException("me");
            throw null;
        }
        return carLink;
    }
}
