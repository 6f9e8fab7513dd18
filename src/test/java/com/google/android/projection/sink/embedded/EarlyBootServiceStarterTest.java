/*
 * Checks how EarlyBootServiceStarter answers boot broadcasts. After a locked boot with Bluetooth
 * on, it starts the app service at once. With Bluetooth off, it starts EarlyBootService, which
 * starts the app service after a Bluetooth state-on broadcast and then stops itself. Started
 * services are read from the shadow application's queue of start intents.
 */
package com.google.android.projection.sink.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.google.android.projection.sink.embedded.service.EarlyBootService;
import com.valdetra.carlink.CarLinkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EarlyBootServiceStarterTest {
    private static final Intent BOOT = new Intent("android.intent.action.LOCKED_BOOT_COMPLETED");

    @Test
    public void lockedBootWithBluetoothOnStartsTheAppService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices(); // the app's own start
        // Bluetooth is on before the broadcast, which selects the immediate path.
        BluetoothAdapter.getDefaultAdapter().enable();

        new EarlyBootServiceStarter().onReceive(app, BOOT);
        // The app service is started by an intent whose action is the service's class name. The
        // empty queue afterwards shows exactly one start.
        assertEquals(CarLinkService.class.getName(), shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // A plain BOOT_COMPLETED starts nothing.
        new EarlyBootServiceStarter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void lockedBootWithBluetoothOffStartsTheAppServiceOnceBluetoothIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();

        new EarlyBootServiceStarter().onReceive(app, BOOT);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EarlyBootService.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent that was started, then created and sent a
        // start command. No further start has happened yet.
        EarlyBootService service =
                Robolectric.buildService(EarlyBootService.class, started).create().startCommand(0, 1).get();
        assertNull(shadowOf(app).getNextStartedService());

        BluetoothAdapter.getDefaultAdapter().enable();
        // The adapter is enabled first so its state agrees with the STATE_ON extra. Idling the
        // main looper delivers the broadcast.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(CarLinkService.class.getName(), shadowOf(app).getNextStartedService().getAction());
        // After starting the app service, EarlyBootService stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
