/*
 * Handles one detected USB device: it logs the device's vendor and product ids, maps the task's
 * mode to a link type and announces the link. A CarPlay result cancels the scanner's pending
 * detachCheck and dispatches a LinkInfo event. An Android Auto result also asks the service to
 * launch itself and schedules a WiredAutoStarter. Mode 1 additionally resets AutoController timers
 * on the main handler as soon as the task is built, before run executes.
 */
package app.carlink;

import kotlin.jvm.internal.Intrinsics;
import android.hardware.usb.UsbDevice;

import app.auto.AutoController;
import app.link.LinkInfo;
import app.util.Logger;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.UsbScanner;
import com.valdetra.carlink.base.EventManager;
import java.util.Arrays;

public final class UsbCheckTask implements Runnable {
    /**
     * Set to true once run finishes without throwing, whatever the mode, including modes that
     * produce no link.
     */
    public boolean checked;
    public final UsbDevice device;
    public final int mode;
    public final UsbScanner scanner;

    public UsbCheckTask(UsbScanner usbScanner, UsbDevice usbDevice, int i) {
        this.scanner = usbScanner;
        this.device = usbDevice;
        this.mode = i;
        // Removing both callbacks before posting removeCallbacksTask again leaves a single pending
        // copy and restarts its 500 ms delay; nothing happens when there is no service.
        if (i == 1) {
            AutoController autoController = AutoController.instance;
            CarLinkService carLinkService = autoController.getCarLinkService();
            if (carLinkService != null) {
                carLinkService.mainHandler.removeCallbacks(autoController.removeCallbacksTask);
                carLinkService.mainHandler.removeCallbacks(autoController.delayedTask);
                carLinkService.mainHandler.postDelayed(autoController.removeCallbacksTask, 500);
            }
        }
    }

    @Override
    public final void run() {
        boolean z;
        UsbDevice dev = this.device;
        // %04X prints each id as four upper-case hex digits with zero padding, so 255 is logged as
        // 00FF.
        String format = String.format(" id: %04X, product id: %04X, ", Arrays.copyOf(new Object[]{dev.getVendorId(), dev.getProductId()}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        Logger.logError("Usb", "CheckUsb  run dev: " + format);
        int i = this.mode;
        int result = 0;
        // Only mode 1 sets z, which later reaches WiredAutoStarter; mode 0 passes false.
        if (i == 1) {
            z = true;
        } else {
            z = false;
        }
        // modes 0 and 1 mean Android Auto (2), mode 2 means CarPlay (1)
        switch (i) {
            case 0:
                result = 2;
                break;
            case 1:
                result = 2;
                break;
            case 2:
                result = 1;
                break;
        }
        UsbScanner usbScanner = this.scanner;
        // Any mode outside 0 to 2 leaves result at 0, so the detach check stays scheduled and
        // nothing is dispatched.
        if (result > 0) {
            usbScanner.getHandler().removeCallbacks(usbScanner.detachCheck);
        }
        switch (result) {
            case 1:
                Logger.logError("Usb", "==========>>> Linked  Carplay");
                usbScanner.getHandler().removeCallbacks(usbScanner.detachCheck);
                EventManager baseConfig = EventManager.getManager();
                CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(result, 7, 1, null, null, 24));
                break;
            case 2:
                CarLink carLink = CarLink.me;
                if (carLink != null) {
                    // Android Auto is announced only while CarLink state is not 1; in state 1 the
                    // task just marks itself checked.
                    if (carLink.getState() != 1) {
                        Logger.logError("Usb", "==========>>> Linked  Android Auto");
                        EventManager baseConfig2 = EventManager.getManager();
                        CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(result, 7, 1, null, null, 24));
                        CarLink carLink2 = CarLink.me;
                        if (carLink2 != null) {
                            CarLinkService carLinkService = carLink2.getService();
                            if (carLinkService != null) {
                                carLinkService.launchSelfIfNeeded(false);
                                // The starter runs 800 ms after the launch request. If the service
                                // is null, neither step happens.
                                carLinkService.mainHandler.postDelayed(new WiredAutoStarter(z), 800);
                                break;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("me");
                            throw null;
                        }
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                break;
        }
        this.checked = true;
    }
}
