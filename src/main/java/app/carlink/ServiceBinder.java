/*
 * Binder subclass that exposes the service instance it wraps, so a caller can reach it through the
 * binder.
 */
package app.carlink;

import android.os.Binder;

import com.valdetra.carlink.CarLinkService;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceBinder extends Binder {
    public final CarLinkService service;

    public ServiceBinder(CarLinkService service) {
        // A null service throws here instead of being stored.
        Intrinsics.checkNotNullParameter(service, "service");
        this.service = service;
    }
}
