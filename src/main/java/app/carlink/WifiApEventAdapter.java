package app.carlink;

import com.valdetra.carlink.CarLinkService;

/**
 * Wi-Fi AP events of a CarLinkService (CarLinkService.wifiApCallback).
 */
public final class WifiApEventAdapter {
    public final CarLinkService service;

    public WifiApEventAdapter(CarLinkService service) {
        this.service = service;
    }
}
