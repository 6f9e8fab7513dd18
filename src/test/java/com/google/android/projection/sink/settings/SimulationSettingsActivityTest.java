package com.google.android.projection.sink.settings;

import static org.junit.Assert.assertEquals;

import android.preference.Preference;

import com.google.android.projection.sink.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import webroute.WebRouteService;

@RunWith(RobolectricTestRunner.class)
public class SimulationSettingsActivityTest {
    private WebRouteService mapService;

    @Before
    public void startMapService() throws Exception {
        mapService = WebRouteService.start();
    }

    @After
    public void stopMapService() {
        mapService.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void anAddressIsStoredAsTheMapServiceFormatsItOrRefused() throws Exception {
        SimulationSettingsActivity activity = Robolectric.setupActivity(SimulationSettingsActivity.class);
        Settings settings = new Settings(activity);
        Preference start = activity.findPreference(Settings.SIMULATION_START);
        assertEquals(settings.getSimulationStart(), start.getSummary());

        start.getOnPreferenceChangeListener().onPreferenceChange(start, " 1 Harbour Road ");
        waitFor(() -> "1 Harbour Road".equals(settings.getSimulationStart()));
        assertEquals("1 Harbour Road", settings.getSimulationStart());
        assertEquals("1 Harbour Road", start.getSummary());

        start.getOnPreferenceChangeListener().onPreferenceChange(start, " ");
        String refused = activity.getString(R.string.invalid_address);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }
}
