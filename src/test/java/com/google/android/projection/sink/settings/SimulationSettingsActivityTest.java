/*
 * Checks that a simulation start address is stored in the form the map service returns, using a
 * WebRouteService started before each test and stopped after it. A padded address is stored and
 * shown trimmed, and a blank one ends in the invalid_address toast. The result arrives later than
 * the listener call, so the test polls with awaitUntil instead of asserting right away.
 */
package com.google.android.projection.sink.settings;

import static com.valdetra.carlink.StartedService.awaitUntil;
import static org.junit.Assert.assertEquals;

import android.preference.Preference;

import com.google.android.projection.sink.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void anAddressIsStoredAsTheMapServiceFormatsItOrRefused() throws Exception {
        SimulationSettingsActivity activity = Robolectric.setupActivity(SimulationSettingsActivity.class);
        Settings settings = new Settings(activity);
        Preference start = activity.findPreference(Settings.SIMULATION_START);
        // Before any change the summary already matches the stored start value.
        assertEquals(settings.getSimulationStart(), start.getSummary());

        start.getOnPreferenceChangeListener().onPreferenceChange(start, " 1 Harbour Road ");
        awaitUntil(() -> "1 Harbour Road".equals(settings.getSimulationStart()));
        assertEquals("1 Harbour Road", start.getSummary());

        // A single space is refused; the outcome is seen as a toast, and the listener's return
        // value is not checked.
        start.getOnPreferenceChangeListener().onPreferenceChange(start, " ");
        String refused = activity.getString(R.string.invalid_address);
        awaitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
    }
}
