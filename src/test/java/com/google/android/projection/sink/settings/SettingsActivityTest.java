/*
 * Drives the settings screen under Robolectric and reads the results back through a separate
 * Settings object on the same context, so each check confirms that what the screen writes is what
 * Settings reads. The first test feeds preset values straight into the list's change listener, as
 * a user's choice would, then checks the stored size, the width summary and which fields stay
 * editable. The second checks that the OBD check box starts disabled and that a toast is shown
 * when the activity is set up.
 */
package com.google.android.projection.sink.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void presetWritesTheScreenSizeThatSettingsReads() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Built after setupActivity so it reads the same stored preferences the activity writes;
        // the later size checks go through it rather than through the screen.
        Settings settings = new Settings(activity);
        Preference preset = activity.findPreference("preset_list");
        // What the list does on a choice: its change listener gets the new value.
        Preference.OnPreferenceChangeListener choose = preset.getOnPreferenceChangeListener();

        // Preset "5" stores 1280x720 at 215 dpi; the listener returns true to accept the value,
        // and the width field then shows the stored value as its summary but is locked.
        assertTrue(choose.onPreferenceChange(preset, "5"));
        assertEquals(1280, settings.getEmulatedWidth());
        assertEquals(720, settings.getEmulatedHeight());
        assertEquals(215f, settings.getEmulatedDpi(), 0f);
        assertEquals("1280", activity.findPreference(Settings.SCREEN_WIDTH).getSummary());
        assertFalse(activity.findPreference(Settings.SCREEN_WIDTH).isEnabled());

        // Custom keeps the values already set and opens them for editing; native clears them.
        choose.onPreferenceChange(preset, "1");
        assertEquals(1280, settings.getEmulatedWidth());
        assertTrue(activity.findPreference(Settings.SCREEN_DPI).isEnabled());
        // Preset "0" resets the stored height to 0 and locks the scale field.
        choose.onPreferenceChange(preset, "0");
        assertEquals(0, settings.getEmulatedHeight());
        assertFalse(activity.findPreference(Settings.SCREEN_SCALE).isEnabled());

        // A value past the listed presets makes the listener throw, so only the list's own entry
        // values are expected here.
        assertThrows(RuntimeException.class, () -> choose.onPreferenceChange(preset, "6"));
    }

    @Test
    public void withBluetoothOffTheObdChoiceIsDisabledWithAToast() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        CheckBoxPreference useObd2 = (CheckBoxPreference) activity.findPreference(Settings.OBD2_ENABLED);
        // Disabled as soon as setup finishes, with no extra step in the test, and the latest toast
        // carries the no_bluetooth string.
        assertFalse(useObd2.isEnabled());
        assertEquals(activity.getString(com.google.android.projection.sink.R.string.no_bluetooth),
                ShadowToast.getTextOfLatestToast());
    }
}
