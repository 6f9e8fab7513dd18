/*
 * Checks the settings receiver from two sides: extras given to onReceive must come back from a
 * fresh Settings object on the same context, and the package manager must report both the settings
 * activity and the receiver as exported so other apps can start or reach them.
 */
package com.google.android.projection.sink.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsBroadcastReceiverTest {

    @Test
    public void extrasBecomeTheSettingsTheSinkReads() {
        Context context = RuntimeEnvironment.getApplication();
        // onReceive is called directly with a plain Intent; only the extras matter, so no action
        // is set.
        new SettingsBroadcastReceiver().onReceive(context, new Intent()
                .putExtra(Settings.CAR_WIFI_SSID, "Garage")
                .putExtra(Settings.CAR_WIFI_SECURITY, 8)
                .putExtra(Settings.WIFI_SUPPORT_BAND_5G, true));

        // Created after onReceive so the values are read from storage, not from any object the
        // receiver held.
        Settings settings = new Settings(context);
        assertEquals("Garage", settings.getCarWifiSsid());
        assertEquals(8, settings.getCarWifiSecurity());
        assertTrue(settings.isSupport5GBand());
    }

    @Test
    public void anotherAppReachesTheSettingsScreenAndThisReceiver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();

        assertTrue(packageManager.getActivityInfo(
                new ComponentName(context, SettingsActivity.class), 0).exported);
        assertTrue(packageManager.getReceiverInfo(
                new ComponentName(context, SettingsBroadcastReceiver.class), 0).exported);
    }
}
