/*
 * Plain holder for a CarLinkService reference; no null check.
 */
package app.carlink;

import com.valdetra.carlink.CarLinkService;

public final class ServiceHolder {
    public final CarLinkService service;

    public ServiceHolder(CarLinkService service) {
        this.service = service;
    }
}
