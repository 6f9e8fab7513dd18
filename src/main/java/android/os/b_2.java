package android.os;

import app.audio.CarplayServer;
import app.auto.AutoController;
import app.carlink.ServiceTask;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.UsbScanner;

/**
 * The app's delayed jobs that carry only an id:
 * 2 the wireless CarPlay link timed out (CarLinkService.linkTimeoutTask), 3 the link was activated
 * with Bluetooth on, 4 the link came up while the screen is not shown,
 * 5 Bluetooth came on, 6 the app id 10 was asked for, 7 the start screen came back while the MCU
 * is on, 8 a phone was detached (UsbScanner.detachCheck).
 */
public final class b_2 implements Runnable {
    private final int id;

    public b_2(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        CarLinkService service = CarLink.me.getService();
        switch (id) {
            case 2:
                // Still not connected when the timeout ends: the link attempt is stopped
                if (service != null && service.carPlaySession != null && CarLink.me.getMode() != 5) {
                    CarplayServer.stopLink(service.carPlaySession);
                }
                break;
            case 3:
                // Bluetooth is on at activation: the RFCOMM server for wireless Android Auto
                AutoController.instance.startRfcommServer();
                break;
            case 4:
                if (service != null) {
                    service.launchSelfIfNeeded(false);
                }
                break;
            case 5:
            case 7:
                if (service != null) {
                    service.checkDevice(200L);
                }
                break;
            case 6:
                if (service != null) {
                    new ServiceTask(service, 7).run();
                }
                break;
            case 8:
                UsbScanner.instance.checkUsbLinkType();
                break;
            default:
                break;
        }
    }
}
