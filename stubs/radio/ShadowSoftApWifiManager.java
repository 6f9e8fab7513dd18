package radio;

import static android.net.wifi.WifiManager.EXTRA_PREVIOUS_WIFI_AP_STATE;
import static android.net.wifi.WifiManager.EXTRA_WIFI_AP_STATE;
import static android.net.wifi.WifiManager.WIFI_AP_STATE_CHANGED_ACTION;
import static android.net.wifi.WifiManager.WIFI_AP_STATE_DISABLED;
import static android.net.wifi.WifiManager.WIFI_AP_STATE_DISABLING;
import static android.net.wifi.WifiManager.WIFI_AP_STATE_ENABLED;
import static android.net.wifi.WifiManager.WIFI_AP_STATE_ENABLING;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the radio's Wi-Fi access point, which Robolectric's WifiManager lacks: Robolectric's
 * Wi-Fi with a soft AP. The AP configuration is the one the run gives ({@link #giveApConfiguration},
 * or setWifiApConfiguration); startSoftAp starts the AP with the given or that configuration,
 * stopSoftAp stops it, and each change of its state (getWifiApState, isWifiApEnabled) is sent as
 * the system's sticky WIFI_AP_STATE_CHANGED broadcast. The radio keeps the country code that
 * setOverrideCountryCode gives and answers it from getCountryCode (this SDK's WifiManager has no
 * one-argument setCountryCode, which the app calls by reflection on its radio). Registered by
 * {@link RadioTestRunner}.
 */
@Implements(WifiManager.class)
public class ShadowSoftApWifiManager extends ShadowWifiManager {
    private int apState = WIFI_AP_STATE_DISABLED;
    private String countryCode;

    /** The radio's AP configuration: a WPA2 network with this SSID and key. */
    public static void giveApConfiguration(Context context, String ssid, String key) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = key;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
        context.getSystemService(WifiManager.class).setWifiApConfiguration(config);
    }

    @Implementation
    protected void setOverrideCountryCode(String country) {
        countryCode = country;
    }

    @Implementation
    protected String getCountryCode() {
        return countryCode;
    }

    @Implementation
    protected int getWifiApState() {
        return apState;
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return apState == WIFI_AP_STATE_ENABLED;
    }

    @Implementation
    protected synchronized boolean startSoftAp(WifiConfiguration config) {
        if (apState != WIFI_AP_STATE_DISABLED || (config == null && getWifiApConfiguration() == null)) {
            return false;
        }
        if (config != null) {
            setWifiApConfiguration(config);
        }
        moveTo(WIFI_AP_STATE_ENABLING);
        moveTo(WIFI_AP_STATE_ENABLED);
        return true;
    }

    @Implementation
    protected synchronized boolean stopSoftAp() {
        if (apState != WIFI_AP_STATE_ENABLED) {
            return false;
        }
        moveTo(WIFI_AP_STATE_DISABLING);
        moveTo(WIFI_AP_STATE_DISABLED);
        return true;
    }

    private void moveTo(int state) {
        Intent changed = new Intent(WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(EXTRA_WIFI_AP_STATE, state).putExtra(EXTRA_PREVIOUS_WIFI_AP_STATE, apState);
        apState = state;
        RuntimeEnvironment.getApplication().sendStickyBroadcast(changed);
    }
}
