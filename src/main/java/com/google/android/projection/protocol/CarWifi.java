package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;

/** The car's Wi-Fi access point, whose credentials the phone asks for. */
public interface CarWifi {
    CarWifiCredentials getCarWifiCredentials();

    /** What native code sends to the phone; it reads the fields by name. */
    @UsedByNative
    class CarWifiCredentials {
        @UsedByNative public final String ssid;
        @UsedByNative public final String password;
        @UsedByNative public final String bssid;
        @UsedByNative public final int securityMode;

        public CarWifiCredentials(String ssid, String password, String bssid, int securityMode) {
            this.ssid = ssid;
            this.password = password;
            this.bssid = bssid;
            this.securityMode = securityMode;
        }
    }
}
