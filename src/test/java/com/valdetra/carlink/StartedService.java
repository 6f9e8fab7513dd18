package com.valdetra.carlink;

import static org.junit.Assert.fail;

import app.ipc.KeepAliveConnection;
import com.valdetra.ms.ToolkitService;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** CarLinkService as CarLink starts it, bound to the toolkit stand-in, in a fresh process. */
public final class StartedService {
    public final ToolkitService toolkit;
    public final CarLinkService service;

    private StartedService(ToolkitService toolkit, CarLinkService service) {
        this.toolkit = toolkit;
        this.service = service;
    }

    /** Returns once the service has subscribed (on EventBus's background thread; module 7 last). */
    public static StartedService start() throws InterruptedException {
        FreshProcess.reset();
        ToolkitService toolkit = ToolkitService.install(RuntimeEnvironment.getApplication());
        CarLinkService service = Robolectric.buildService(CarLinkService.class).create().startCommand(0, 1).get();
        awaitUntil(() -> toolkit.modules[7].registrations.stream().anyMatch(r -> r[0] == 1003));
        return new StartedService(toolkit, service);
    }

    /** Nothing of this service's toolkit link reaches the next test. */
    public void stop() {
        EventBus.getDefault().unregister(service);
        KeepAliveConnection.keepAlive = false;
        service.autoServer.handler.getLooper().quit();
    }

    /** Runs main-thread work until what other threads do makes the condition hold (5 s at most). */
    public static void awaitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }
}
