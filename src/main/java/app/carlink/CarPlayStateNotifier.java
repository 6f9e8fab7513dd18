/*
 * Runnable that turns the app model's link flag into an edge-triggered notification. Each run
 * computes connected as linkActive being TRUE and the app running, and only when that differs from
 * the previous run does it store the new value. On a false→true edge it sends command 231 with
 * argument 2 to the service's current session, if there is one; a true→false edge only updates the
 * flag.
 */
package app.carlink;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import app.audio.CarplayServer;
import kotlin.jvm.internal.Intrinsics;

public final class CarPlayStateNotifier implements Runnable {
    /**
     * Starts false, so runs that stay disconnected never send anything.
     */
    public boolean wasConnected;
    public final CarLinkService service;

    public CarPlayStateNotifier(CarLinkService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CarLink instance = CarLink.me;
        if (instance == null) {
            Intrinsics.throwUninitializedPropertyAccessException("me");
            throw null;
        }
        boolean connected;
        // A null or FALSE linkActive counts as disconnected without asking isAppRunning.
        if (Intrinsics.areEqual(instance.getAppModel().linkActive.getValue(), Boolean.TRUE)) {
            CarLink instance2 = CarLink.me;
            if (instance2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
            }
            connected = instance2.isAppRunning();
        } else {
            connected = false;
        }
        if (wasConnected == connected) return;
        wasConnected = connected;
        if (connected) {
            CarplayServer playServer = service.carPlaySession;
            // With no session the edge is still recorded, so the command is not retried on later
            // runs while connected stays true.
            if (playServer != null) {
                int[] argArray = {2};
                playServer.sendCommand(231, null, argArray);
            }
        }
    }
}
