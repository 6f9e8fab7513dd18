/*
 * Checks the application's start-up wiring and how its mode and link queries read the shared
 * CarStateViewModel. The first test relies on Robolectric having created the application: that
 * sets CarLink.me, starts the service by action and package, and fills the USB scanner and
 * auto-controller singletons. The other two tests set LiveData values on the model and read the
 * app's boolean queries after each change, so each assertion depends on every value set before it
 * in that test.
 */
package com.valdetra.carlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.auto.AutoController;
import app.link.CarStateViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarLinkTest {

    @Test
    public void appStartSetsUpTheAppAndStartsTheService() {
        // Robolectric builds the application declared for the test before each test runs, so this
        // cast holds only if CarLink is that class.
        CarLink app = (CarLink) RuntimeEnvironment.getApplication();

        assertSame(app, CarLink.me);
        // Reads the first service start the shadow recorded; if the app started none this is null
        // and the next line throws.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.valdetra.carlink.CarLinkService", started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
        assertSame(app, UsbScanner.instance.context);
        assertNotNull(UsbScanner.instance.usbManager);
        assertNotNull(AutoController.instance);
    }

    @Test
    public void supportedModesFollowTheLinkModel() {
        CarLink app = CarLink.me;
        // Values set on this model stay for the rest of the method, so later steps test
        // combinations of fields, not single fields.
        CarStateViewModel model = app.getAppModel();
        // Nothing is supported while the MCU is off
        assertFalse(app.isSupportedMode());
        model.mcuOn.setValue(true);
        assertTrue(app.isSupportedMode());
        assertTrue(app.isFullModeSupported());
        // A CarPlay link rules out the plain mode, an Android Auto link the full one
        model.linkType.setValue(1);
        assertFalse(app.isSupportedMode());
        assertTrue(app.isFullModeSupported());
        model.linkType.setValue(2);
        assertTrue(app.isSupportedMode());
        assertFalse(app.isFullModeSupported());
        // Only the idle link state (3) and a wired link mode qualify
        model.linkState.setValue(5);
        assertFalse(app.isSupportedMode());
        model.linkState.setValue(3);
        // With the state back at 3, link mode 1 alone makes the link read as wireless, and that
        // turns both mode queries off.
        model.linkMode.setValue(1);
        assertTrue(app.isWirelessMode());
        assertFalse(app.isSupportedMode());
        assertFalse(app.isFullModeSupported());
    }

    @Test
    public void runningAndConnectedNeedTheLinkTypeAndState() {
        CarLink app = CarLink.me;
        CarStateViewModel model = app.getAppModel();
        // Type 1 with state 7 is running but not connected; each later step changes one value to
        // show which query reads which field.
        model.linkType.setValue(1);
        model.linkState.setValue(7);
        assertTrue(app.isAppRunning());
        assertFalse(app.isAppConnected());
        model.linkType.setValue(2);
        assertFalse(app.isAppRunning());
        assertFalse(app.isAppConnected());
        model.linkState.setValue(5);
        assertTrue(app.isAppConnected());
    }
}
