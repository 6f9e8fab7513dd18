/*
 * Handles wireless projection status. A STATUS_SUCCESS message cancels the retry loop and, when
 * CarLink.me.started is unset, schedules a reconnect in 100 ms. A Bluetooth connect starts
 * wireless when no USB device is present and the link mode is 3. A disconnect with no app
 * connected stops wireless and schedules a reconnect after 1 s. State changes are ignored while
 * the app is running.
 */
package app.auto;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.google.android.projection.sink.ui.AutoWirelessListener;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import app.util.Logger;

//无线AA的连接状态回调
public final class WirelessStatusHandler implements AutoWirelessListener.IAutoWirelessListener {

    public final AutoController controller;

    public WirelessStatusHandler(AutoController autoController) {
        this.controller = autoController;
    }

    public final void onHandleConnectStatus(String connectStatus) {
        Log.w("Auto", "============>> onHandleConnectStatus msg: " + connectStatus);
        // Only the exact string STATUS_SUCCESS acts; other statuses are only logged.
        if (!"STATUS_UNSOLICITED_MESSAGE".equals(connectStatus) && "STATUS_SUCCESS".equals(connectStatus)) {
            this.controller.cancelRetry();
            if (!CarLink.me.started) {
                this.controller.scheduleReconnect(100L);
                return;
            }
        }

        return;
    }

    public final void onStateChange(boolean connected) {
        if(CarLink.me.isAppRunning()) return;

        // A found USB device takes precedence, so a connect event then does nothing.
        UsbDevice usbDevice = AutoController.instance.findUsbDevice();

        Logger.logError("HDL", " Wireless AAuto BT -------->>  onStateChange : " +connected + " CarLink.me.linkState(): "+ CarLink.me.getMode());

        if (usbDevice == null && connected) {
            // For a third-party link, or when navigation is disabled, a connect is ignored until
            // CarLink.me.ready is set.
            if ((CarLink.me.isThirdPartyCarLink() || !CarLink.me.isNaviEnabled()) && !CarLink.me.ready) return;
            if (CarLink.me.getMode() == 3) {
                if (controller.autoStartWireless()) {
                    // When wireless starts but the link is not ready, the service is asked to
                    // launch itself, with argument false, before the connection restarts.
                    if(!CarLink.me.ready) {
                        CarLinkService service = controller.getCarLinkService();
                        if (service != null) {
                            service.launchSelfIfNeeded(false);
                        }
                    }
                    controller.restartConnection();
                }
            }
        } else if (!connected && !CarLink.me.isAppConnected()) {
            controller.stopWireless();
            controller.scheduleReconnect(1000L);
        }
    }
}
