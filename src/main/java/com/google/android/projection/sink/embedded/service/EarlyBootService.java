package com.google.android.projection.sink.embedded.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.projection.sink.embedded.AndroidAutoHeadunitLog;

/**
 * Started by EarlyBootServiceStarter at locked boot, so the app's process runs before the user
 * unlocks.
 */
public class EarlyBootService extends Service {
    private static final String TAG = AndroidAutoHeadunitLog.getTag("EarlyBootService");

    /**
     * Starts the service if Bluetooth is on.
     *
     * @return false when Bluetooth is off or missing and nothing was started
     */
    public static boolean launchBackgroundServiceIfBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        context.startService(new Intent(context, EarlyBootService.class));
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "started at boot");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
