/*
 * Runnable that logs, then tells the current link session to start video play. It reads the
 * service from CarLink.me when it runs and does nothing when the service or its session is null.
 */
package app.audio;

import app.util.Logger;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;

public final class VideoPlayStarter implements Runnable {
    @Override
    public final void run() {
        Logger.logError("HDL", " CarplayView videoPlay start ============>>>");
        CarLinkService service = CarLink.me.getService();
        CarplayServer carPlaySession;
        if (service != null && (carPlaySession = service.carPlaySession) != null) {
            carPlaySession.setVideoPlay(true);
        }
    }
}
