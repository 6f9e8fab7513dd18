package com.google.android.projection.sink.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.google.android.projection.sink.embedded.service.EarlyBootService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EarlyBootServiceStarterTest {

    @Test
    public void lockedBootStartsTheServiceOnceWithBluetoothOnOrOff() {
        Application app = RuntimeEnvironment.getApplication();
        EarlyBootServiceStarter starter = new EarlyBootServiceStarter();
        shadowOf(app).clearStartedServices(); // the app's own start (CarLinkService)
        Intent boot = new Intent("android.intent.action.LOCKED_BOOT_COMPLETED");

        starter.onReceive(app, boot);
        assertEquals(EarlyBootService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        BluetoothAdapter.getDefaultAdapter().enable();
        starter.onReceive(app, boot);
        assertEquals(EarlyBootService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        starter.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
