/*
 * Forwards each NMEA sentence from the location framework to the service's carPlaySession as
 * command 228, with the sentence as the only string argument and no integer arguments. It
 * implements both the OnNmeaMessageListener and the older GpsStatus.NmeaListener callbacks, so
 * either API can register it. Sentences that arrive while no session exists are dropped.
 */
package app.carlink;

import android.location.GpsStatus;
import android.location.OnNmeaMessageListener;

import com.valdetra.carlink.CarLinkService;

import app.audio.CarplayServer;

import java.util.ArrayList;

public final class NmeaForwarder implements OnNmeaMessageListener, GpsStatus.NmeaListener {
    public final CarLinkService service;

    @Override
    public final void onNmeaMessage(String msg, long timestamp) {
        ArrayList arrayList = CarLinkService.wirelessCarApps;
        CarLinkService carLinkService = this.service;
        // The session is read on each callback, so a session created later receives sentences
        // without registering again.
        CarplayServer carplayServer = carLinkService.carPlaySession;
        if (carplayServer != null) {
            carplayServer.sendCommand(228, new String[]{msg}, new int[0]);
        }
    }

    @Override
    public final void onNmeaReceived(long timestamp, String nmea) {
        ArrayList arrayList = CarLinkService.wirelessCarApps;
        CarLinkService carLinkService = this.service;
        CarplayServer carplayServer = carLinkService.carPlaySession;
        if (carplayServer != null) {
            carplayServer.sendCommand(228, new String[]{nmea}, new int[0]);
        }
    }

    public NmeaForwarder(CarLinkService service) {
        this.service = service;
    }
}
