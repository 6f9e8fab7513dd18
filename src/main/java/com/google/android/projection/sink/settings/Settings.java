/*
 * Gives typed, defaulted read access to the app's default SharedPreferences. SettingsActivity
 * edits this same store, and SettingsBroadcastReceiver fills it from intent extras. Each getter
 * reads one key constant declared here and supplies a fallback when the key is absent. Numeric
 * values kept as strings (screen size, DPI, TCP port) are parsed, with a second fallback when
 * parsing fails. The Wi-Fi security value is read with getInt, so it must be stored as an int. The
 * two writeKeyValue overloads store a string or a boolean under any key.
 */
package com.google.android.projection.sink.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.projection.proto.Protos;

/**
 * User settings
 */
public class Settings {

    /**
     * Default shared preferences of the given context. Every getter reads the store again on each
     * call, so changes made by the activity or the receiver show up without reloading.
     */
    private final SharedPreferences mPreferences;

    public Settings(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final String USE_TABLET_COMPASS = "use_tablet_compass_enabled";
    public static final String PREF_KEY_FPS_30 = "framerate_restrict_to_30";
    public static final String PREF_KEY_USE_RESTRICTED_AUDIO_FOCUS_MODES =
            "audio_focus_use_restricted_mode";

    public static final String SIMULATION_START = "simulation_start";
    public static final String SIMULATION_FINISH = "simulation_end";
    public static final String LISTEN_TCP_PORT = "listen_tcp_port";
    public static final String OBD2_DEVICE = "obd2_device";
    public static final String OBD2_ENABLED = "use_obd2_enabled";
    public static final String SIMULATION_MISSING_ACCURACY = "missing_accuracy";
    public static final String SIMULATION_MISSING_SPEED = "missing_speed";
    public static final String SIMULATION_MISSING_BEARING = "missing_bearing";
    public static final String SCREEN_SCALE = "scale_checkbox";
    public static final String SCREEN_WIDTH = "screen_width";
    public static final String SCREEN_HEIGHT = "screen_height";
    public static final String SCREEN_DPI = "screen_dpi";
    /**
     * Stored as a string; isLHD compares it to "LHD", so any other stored value counts as not LHD.
     */
    public static final String CAR_MODE = "car_mode";
    public static final String CAR_BLUETOOTH_ADDRESS = "car_bluetooth_address";
    public static final String CAR_WIFI_SECURITY = "car_wifi_security";
    public static final String CAR_WIFI_SSID = "car_wifi_ssid";
    public static final String CAR_WIFI_PASSWORD = "car_wifi_password";
    public static final String CAR_SUPPORTS_BLUETOOTH_NUMERIC_COMPARISON =
            "car_supports_bluetooth_numeric_comparison";
    public static final String CAR_SUPPORTS_BLUETOOTH_PIN = "car_supports_bluetooth_pin";


    /**
     * A boolean indicator of whether or not to grant video focus on start of the screen app.
     */
    public static final String AUTO_START_PROJECTION = "auto_start_projection";
    public static final String AUTO_START_LOCAL_MODE = "auto_start_local_mode";

    private static final String SHOW_VIDEO_FOCUS_DIALOG = "show_vf_dialog";

    public static final String ROTARY_CONTROLLER_ENABLED = "rotary_controller_enabled";
    public static final String TOUCHPAD_NAVIGATION_ENABLED = "touchpad_navigation_enabled";
    public static final String TOUCH_SCREEN_ENABLED = "touch_screen_enabled";

    public static final String AUDIO_AAC_ENABLED_MEDIA = "use_aac_for_media_stream";
    public static final String AUDIO_AAC_ENABLED_TTS = "use_aac_for_tts_stream";

    public static final String DEBUG_MODE = "debug_mode";
    private static final String VOLUME_TOGGLE_DEBUG = "volume_toggle_debug";

    /**
     * Holds GPS_SIMULATION, GPS_TABLET or some other string; getLocationSource reads an unset
     * value as GPS_TABLET.
     */
    public static final String LOCATION_SOURCE = "location_source_list";
    public static final String GPS_SIMULATION = "simulation";
    public static final String GPS_TABLET = "gps";

    private static final String USE_SUN_CALCULATOR = "use_sun_calculator";
    public static final String WIFI_AUTO_START = "wifi_auto_start";
    public static final String WIFI_SUPPORT_BAND_5G = "wifi_baud_5G";
    public static final String WIFI_SUPPORT_DUAL_BAND = "wifi_dual_baud";
    public static final String GENERATE_MISSING_SENSORS = "generate_missing_sensors";

    /**
     * True when the key is missing, because the default is "LHD".
     */
    public boolean isLHD() {
        return mPreferences.getString(CAR_MODE, "LHD").equals("LHD");
    }

    public boolean isRestrictedAudioFocusUsed() {
        return mPreferences.getBoolean(PREF_KEY_USE_RESTRICTED_AUDIO_FOCUS_MODES, false);
    }

    public boolean isAAcEnabledForMedia() {
        return mPreferences.getBoolean(AUDIO_AAC_ENABLED_MEDIA, true);
    }

    public boolean isAAcEnabledForTts() {
        return mPreferences.getBoolean(AUDIO_AAC_ENABLED_TTS, false);
    }

    /**
     * A missing key parses the default "1920", while a stored value that is not an integer falls
     * back to 800 instead, e.g. "abc" gives 800. A stored "0", as written by preset 0 in
     * SettingsActivity, is returned as 0.
     */
    public int getEmulatedWidth() {
        try {
            return Integer.parseInt(mPreferences.getString(SCREEN_WIDTH, "1920"));
        } catch (NumberFormatException e) {
            return 800;
        }
    }

    /**
     * Same scheme as the width: missing gives 1080, unparsable gives 480, and "0" gives 0.
     */
    public int getEmulatedHeight() {
        try {
            return Integer.parseInt(mPreferences.getString(SCREEN_HEIGHT, "1080"));
        } catch (NumberFormatException e) {
            return 480;
        }
    }

    /**
     * Parsed as an int and widened to float, so a stored "160.5" fails parsing and yields 160; a
     * missing key gives 240.
     */
    public float getEmulatedDpi() {
        try {
            return Integer.parseInt(mPreferences.getString(SCREEN_DPI, "240"));
        } catch (NumberFormatException e) {
            return 160;
        }
    }

    public boolean isFpsLimited() {
        return mPreferences.getBoolean(PREF_KEY_FPS_30, false);
    }

    public boolean isUseTabletCompassEnabled() {
        return mPreferences.getBoolean(USE_TABLET_COMPASS, false);
    }

    /**
     * A missing key, an unparsable value and "0" all collapse to 0 first, and 0 is then replaced
     * by 3333; e.g. "5000" gives 5000 and "x" gives 3333. Negative or out-of-range numbers are
     * passed through unchanged.
     */
    public int getListenTcpPort() {
        int tcpPort;
        try {
            tcpPort = Integer.parseInt(mPreferences.getString(LISTEN_TCP_PORT, "0"));
        } catch (NumberFormatException e) {
            tcpPort = 0;
        }
        return tcpPort == 0 ? 3333 : tcpPort;
    }

    /**
     * Null when unset; SettingsActivity's OBD2 list stores a bonded device's Bluetooth address
     * here.
     */
    public String getObd2Device() {
        return mPreferences.getString(OBD2_DEVICE, null);
    }

    public boolean isObd2Enabled() {
        return  mPreferences.getBoolean(OBD2_ENABLED, false);
    }

    public boolean isMissingSensorsGeneratorEnabled() {
        return mPreferences.getBoolean(GENERATE_MISSING_SENSORS, false);
    }

    public String getSimulationStart() {
        return mPreferences.getString(SIMULATION_START, "");
    }

    public String getSimulationFinish() {
        return mPreferences.getString(SIMULATION_FINISH, "");
    }

    public boolean isSimulateMissingAccuracyEnabled() {
        return mPreferences.getBoolean(SIMULATION_MISSING_ACCURACY, false);
    }

    public boolean isSimulateMissingSpeedEnabled() {
        return mPreferences.getBoolean(SIMULATION_MISSING_SPEED, false);
    }

    public boolean isSimulateMissingBearingEnabled() {
        return mPreferences.getBoolean(SIMULATION_MISSING_BEARING, false);
    }

    public boolean isScaledToScreen() {
        return mPreferences.getBoolean(SCREEN_SCALE, true);
    }

    public boolean isTouchpadNavigationEnabled() {
        return mPreferences.getBoolean(TOUCHPAD_NAVIGATION_ENABLED, true);
    }

    public boolean isTouchScreenEnabled() {
        return mPreferences.getBoolean(TOUCH_SCREEN_ENABLED, true);
    }

    public boolean isDebugMode() {
        return mPreferences.getBoolean(DEBUG_MODE, false);
    }

    public boolean volumeToggleDebug() {
        return mPreferences.getBoolean(VOLUME_TOGGLE_DEBUG, false);
    }

    public boolean isRotaryControllerEnabled() {
        return mPreferences.getBoolean(ROTARY_CONTROLLER_ENABLED, false);
    }

    /**
     * @return the numbers of the bluetooth pairing methods supported by the car
     */
    public int[] getSupportedBluetoothPairingMethods() {
        // Both flags default to true, so with nothing stored the result is {numeric comparison,
        // PIN} as protocol enum numbers, with numeric comparison first. With one flag set the
        // array holds that single entry; with neither it is empty, never null.
        boolean isSupportsBluetoothNumericComparison  = isBluetoothNumericComparisonSupported();
        boolean isSupportsBluetoothPin = isBluetoothPinSupported();

        int[] supportedMethods;
        if (isSupportsBluetoothNumericComparison) {
            if (isSupportsBluetoothPin) {
                supportedMethods =
                        new int[] {
                                Protos.BluetoothPairingMethod.BLUETOOTH_PAIRING_NUMERIC_COMPARISON
                                        .getNumber(),
                                Protos.BluetoothPairingMethod.BLUETOOTH_PAIRING_PIN.getNumber()
                        };
            } else {
                supportedMethods =
                        new int[] {
                                Protos.BluetoothPairingMethod.BLUETOOTH_PAIRING_NUMERIC_COMPARISON
                                        .getNumber()};
            }
        } else if (isSupportsBluetoothPin) {
            supportedMethods =
                    new int[] {Protos.BluetoothPairingMethod.BLUETOOTH_PAIRING_PIN.getNumber()};
        } else {
            supportedMethods = new int[0];
        }

        return supportedMethods;
    }

    public String getCarBluetoothAddress() {
        // This default is returned when no address is stored; it is a marker string, not an
        // address.
        return mPreferences.getString(CAR_BLUETOOTH_ADDRESS, "SKIP_THIS_BLUETOOTH");
    }

    public int getCarWifiSecurity() {
        // SettingsActivity writes this key as an int from the security list; a string stored under
        // it would make getInt throw ClassCastException.
        return mPreferences.getInt(CAR_WIFI_SECURITY, 8);
    }

    public String getCarWifiSsid() {
        return mPreferences.getString(CAR_WIFI_SSID, "wifiap");
    }

    public String getCarWifiPassword() {
        return mPreferences.getString(CAR_WIFI_PASSWORD, "wifiap1234");
    }

    public boolean isBluetoothNumericComparisonSupported() {
        return mPreferences.getBoolean(CAR_SUPPORTS_BLUETOOTH_NUMERIC_COMPARISON, true);
    }

    public boolean isBluetoothPinSupported() {
        return mPreferences.getBoolean(CAR_SUPPORTS_BLUETOOTH_PIN, true);
    }

    /**
     * When the stored source is one of the two known values, exactly one of this and
     * isGpsTabletEnabled is true; for any other value both are false.
     */
    public boolean isGpsSimulationEnabled() {
        return GPS_SIMULATION.equals(getLocationSource());
    }

    public boolean isGpsTabletEnabled() {
        return GPS_TABLET.equals(getLocationSource());
    }

    public boolean autoStartLocalMode() {
        return mPreferences.getBoolean(AUTO_START_LOCAL_MODE, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * later getter in this process sees the value before it is saved.
     */
    public void writeKeyValue(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * A null Boolean is unboxed for putBoolean and throws NullPointerException.
     */
    public void writeKeyValue(String key, Boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean useSunCalculator() {
        return mPreferences.getBoolean(USE_SUN_CALCULATOR, false);
    }

    public boolean showVideoFocusDialog() {
        return mPreferences.getBoolean(SHOW_VIDEO_FOCUS_DIALOG, false);
    }

    public boolean grantFocusOnStart() {
        return mPreferences.getBoolean(AUTO_START_PROJECTION, true);
    }

    /**
     * When nothing is stored the tablet's GPS is the source, so isGpsTabletEnabled returns true.
     */
    private String getLocationSource() {
        return mPreferences.getString(LOCATION_SOURCE, GPS_TABLET);
    }

    public boolean getWifiAutoStart() {
        return mPreferences.getBoolean(WIFI_AUTO_START, true);
    }

    public boolean isDualBandSupported() {
        return mPreferences.getBoolean(WIFI_SUPPORT_DUAL_BAND, false);
    }

    public boolean isSupport5GBand() {
        return mPreferences.getBoolean(WIFI_SUPPORT_BAND_5G, false);
    }
}
