/*
 * Shows the settings screen from the pref_general XML and keeps each bound preference's summary in
 * step with its stored value through SettingsUtils. Changes to the preset, location-source and
 * Wi-Fi security lists first run a side action here: rewriting the screen-size fields, opening
 * SimulationSettingsActivity, or copying the choice as an int. Each then updates the summary, and
 * that result decides whether the change is saved. The OBD2 device list is filled from bonded
 * Bluetooth devices when Bluetooth is on; otherwise the OBD2 switch is unchecked and disabled. All
 * values land in the default SharedPreferences that Settings reads.
 */
package com.google.android.projection.sink.settings;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.google.android.projection.sink.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Settings are not meant to be touched by monkey tests.
        if (ActivityManager.isUserAMonkey()) {
            finish();
        }
        setupSimplePreferencesScreen();
    }

    /**
     * Loads the preferences and binds their summaries to their values.
     */
    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(R.xml.pref_general);
        Preference presetList = findPreference("preset_list");
        SettingsUtils.bindPreferenceSummaryToValue(presetList,
                                                   new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Runs before the new preset value is saved, so handlePresetChange sees the choice
                // only through newValue.
                handlePresetChange(getPreferenceScreen(), newValue);
                return SettingsActivity.this.onPreferenceChange(preference, newValue);
            }
        });

        Preference wp = findPreference("screen_width");
        SettingsUtils.bindPreferenceSummaryToValue(wp, this);
        Preference hp = findPreference("screen_height");
        SettingsUtils.bindPreferenceSummaryToValue(hp, this);
        Preference dpip = findPreference("screen_dpi");
        SettingsUtils.bindPreferenceSummaryToValue(dpip, this);
        Preference tcpp = findPreference("listen_tcp_port");
        SettingsUtils.bindPreferenceSummaryToValue(tcpp, this);
        Preference ssidp = findPreference("car_wifi_ssid");
        SettingsUtils.bindPreferenceSummaryToValue(ssidp, this);
        Preference passwdp = findPreference("car_wifi_password");
        SettingsUtils.bindPreferenceSummaryToValue(passwdp, this);
        Preference btAddrp = findPreference("car_bluetooth_address");
        SettingsUtils.bindPreferenceSummaryToValue(btAddrp, this);
        Preference GpsSource = findPreference(Settings.LOCATION_SOURCE);
        SettingsUtils.bindPreferenceSummaryToValue(GpsSource,
                                                   new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                handleGpsSourceChange(newValue);
                return SettingsActivity.this.onPreferenceChange(preference, newValue);
            }
        });
        Preference securityList = findPreference("wifi_security_list");
        SettingsUtils.bindPreferenceSummaryToValue(securityList,
                                                   new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The list's own key keeps the string value; this also stores it as an int under
                // CAR_WIFI_SECURITY, which Settings.getCarWifiSecurity reads with getInt.
                handleCarWifiSecurityChange(getPreferenceScreen(), newValue);
                return SettingsActivity.this.onPreferenceChange(preference, newValue);
            }
        });

        // Null when the device has no Bluetooth; isBluetoothWorking checks for that before the
        // adapter is used.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        ListPreference obd2p = (ListPreference) findPreference("obd2_device");
        CheckBoxPreference useObd2p = (CheckBoxPreference) findPreference("use_obd2_enabled");
        // The bind at the end of this method syncs the summary again after the entries are set
        // from bonded devices.
        SettingsUtils.syncSummaryToValue(obd2p);

        obd2p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return isBluetoothWorking();
            }
        });

        // With Bluetooth off or absent, the switch is forced off and locked so it cannot stay on.
        if (!isBluetoothWorking()) {
            useObd2p.setChecked(false);
            useObd2p.setEnabled(false);
        } else {
            List<String> btNames = new ArrayList<String>();
            List<String> btAddresses = new ArrayList<String>();

            // Names become the visible entries and addresses the stored values, index for index,
            // so OBD2_DEVICE ends up holding an address. With no bonded devices both arrays are
            // empty.
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            Iterator<BluetoothDevice> iter = devices.iterator();
            while (iter.hasNext()) {
                BluetoothDevice d = iter.next();
                btNames.add(d.getName());
                btAddresses.add(d.getAddress());
            }

            obd2p.setEntries(btNames.toArray(new CharSequence[0]));
            obd2p.setEntryValues(btAddresses.toArray(new CharSequence[0]));
        }

        // Done last so the summary lookup can map the stored address to a device name.
        SettingsUtils.bindPreferenceSummaryToValue(obd2p, this);
    }

    /**
     * Shows a toast each time it returns false: once during setup and again on each tap of the
     * OBD2 list.
     */
    private boolean isBluetoothWorking() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        }
        Toast.makeText(this, getString(R.string.no_bluetooth), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // SettingsUtils returns false only for a null value, and a false result makes the
        // preference framework discard the change.
        return SettingsUtils.updatePreferenceSummary(preference, value);
    }

    private void handlePresetChange(PreferenceScreen screen, Object value) {
        // Preset 0 zeroes width, height and DPI and disables scaling. Preset 1 is custom: it
        // enables the three fields and fills any zero with 800, 480 or 160. Presets 2 to 5 write
        // fixed sizes, e.g. 5 gives 1280x720 at 215. Any other number throws RuntimeException, and
        // a non-numeric value throws NumberFormatException.
        int v = Integer.parseInt(value.toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.getContext());
        Preference wp = screen.findPreference(Settings.SCREEN_WIDTH);
        wp.setEnabled(v == 1);
        Preference hp = screen.findPreference(Settings.SCREEN_HEIGHT);
        hp.setEnabled(v == 1);
        Preference dpip = screen.findPreference(Settings.SCREEN_DPI);
        dpip.setEnabled(v == 1);
        Preference scp = screen.findPreference(Settings.SCREEN_SCALE);
        scp.setEnabled(v != 0);
        SharedPreferences.Editor e = prefs.edit();
        if (v == 0) {
            e.putString(Settings.SCREEN_WIDTH, "0");
            e.putString(Settings.SCREEN_HEIGHT, "0");
            e.putString(Settings.SCREEN_DPI, "0");
        } else if (v == 1) {
            // A width that is already set, e.g. "1024", is kept, and only "0" is replaced; a
            // stored non-numeric string makes parseInt throw.
            if (Integer.parseInt(prefs.getString(Settings.SCREEN_WIDTH, "0")) == 0) {
                e.putString(Settings.SCREEN_WIDTH, "800");
            }
            if (Integer.parseInt(prefs.getString(Settings.SCREEN_HEIGHT, "0")) == 0) {
                e.putString(Settings.SCREEN_HEIGHT, "480");
            }
            if (Integer.parseInt(prefs.getString(Settings.SCREEN_DPI, "0")) == 0) {
                e.putString(Settings.SCREEN_DPI, "160");
            }
        } else if (v == 2) {
            e.putString(Settings.SCREEN_WIDTH, "800");
            e.putString(Settings.SCREEN_HEIGHT, "480");
            e.putString(Settings.SCREEN_DPI, "133");
        } else if (v == 3) {
            e.putString(Settings.SCREEN_WIDTH, "800");
            e.putString(Settings.SCREEN_HEIGHT, "480");
            e.putString(Settings.SCREEN_DPI, "155");
        } else if (v == 4) {
            e.putString(Settings.SCREEN_WIDTH, "800");
            e.putString(Settings.SCREEN_HEIGHT, "480");
            e.putString(Settings.SCREEN_DPI, "160");
        } else if (v == 5) {
            e.putString(Settings.SCREEN_WIDTH, "1280");
            e.putString(Settings.SCREEN_HEIGHT, "720");
            e.putString(Settings.SCREEN_DPI, "215");
        } else {
            throw new RuntimeException("Unknown preset");
        }
        // commit() writes synchronously, so the getString calls below return the values just set.
        e.commit();

        // Summaries are refreshed by hand because editing the store directly does not pass through
        // the preferences' change listeners.
        onPreferenceChange(wp, prefs.getString(Settings.SCREEN_WIDTH, "0"));
        onPreferenceChange(hp, prefs.getString(Settings.SCREEN_HEIGHT, "0"));
        onPreferenceChange(dpip, prefs.getString(Settings.SCREEN_DPI, "0"));
    }

    private void handleCarWifiSecurityChange(PreferenceScreen screen, Object value) {
        int v = Integer.parseInt(value.toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.getContext());

        SharedPreferences.Editor e = prefs.edit();
        e.putInt(Settings.CAR_WIFI_SECURITY, v);
        e.commit();
    }

    private void handleGpsSourceChange(Object value) {
        // Only switching to simulation opens SimulationSettingsActivity; choosing the tablet GPS
        // or any other source does nothing more.
        String v = value.toString();
        if (v.equals(Settings.GPS_SIMULATION)) {
            startActivity(new Intent(this, SimulationSettingsActivity.class));
        }
    }

    /**
     * Package-private; assigned in setupSimplePreferencesScreen, and null before that or when the
     * device has no Bluetooth.
     */
    BluetoothAdapter mBluetoothAdapter;
}
