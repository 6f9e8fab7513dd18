package com.google.android.projection.sink.embedded.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.google.android.projection.sink.embedded.AndroidAutoHeadunitLog;
import com.valdetra.carlink.CarLinkService;

/**
 * Started by EarlyBootServiceStarter at locked boot while Bluetooth is off: it waits for Bluetooth
 * to come on, then launches the app's background service and stops itself.
 */
public class EarlyBootService extends Service {
    private static final String TAG = AndroidAutoHeadunitLog.getTag("EarlyBootService");

    private BroadcastReceiver mBluetoothStateReceiver;

    /**
     * Launches the app's background service (CarLinkService) if Bluetooth is on.
     *
     * @return false when Bluetooth is off or missing and nothing was started
     */
    public static boolean launchBackgroundServiceIfBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        // The action is the service class name, and setPackage limits resolution to this app.
        Intent intent = new Intent(CarLinkService.class.getName());
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (launchBackgroundServiceIfBluetoothEnabled(this)) {
            stopSelf();
        } else if (mBluetoothStateReceiver == null) {
            Log.i(TAG, "waiting for Bluetooth");
            mBluetoothStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (launchBackgroundServiceIfBluetoothEnabled(context)) {
                        stopSelf();
                    }
                }
            };
            registerReceiver(mBluetoothStateReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mBluetoothStateReceiver != null) {
            unregisterReceiver(mBluetoothStateReceiver);
            mBluetoothStateReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
