/*
 * Copies every String, Integer and Boolean extra of a received intent into the default
 * SharedPreferences under the extra's own key, logging each one. Extras of other types are
 * skipped, and an intent without extras changes nothing. The extra's type decides how it is
 * stored, so it must match the getter Settings uses, e.g. CAR_WIFI_SECURITY as an Integer.
 */
package com.google.android.projection.sink.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Extract broadcast extras and store them in the settings.
 */
public class SettingsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AHU.SETTINGS";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = preferences.edit();
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object o = extras.get(key);
                if (o instanceof String) {
                    // Keep the car's Wi-Fi password out of the log.
                    Object logged = Settings.CAR_WIFI_PASSWORD.equals(key) ? "***" : o;
                    Log.i(TAG, "Setting " + key + " to [String]: " + logged);
                    e.putString(key, (String) o);
                } else if (o instanceof Integer) {
                    Log.i(TAG, "Setting " + key + " to [Integer]: " + o);
                    e.putInt(key, (Integer) o);
                } else if (o instanceof Boolean) {
                    Log.i(TAG, "Setting " + key + " to [Boolean]: " + o);
                    e.putBoolean(key, (Boolean) o);
                }
            }
            // One commit after the loop saves all copied extras together and synchronously.
            e.commit();
        }
    }
}
