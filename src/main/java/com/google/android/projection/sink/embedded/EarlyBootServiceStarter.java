/*
 * Reacts to the locked-boot-completed broadcast by calling
 * EarlyBootService.launchBackgroundServiceIfBluetoothEnabled, and starts EarlyBootService directly
 * with startService when that call returns false.
 */
package com.google.android.projection.sink.embedded;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.projection.sink.embedded.service.EarlyBootService;

public class EarlyBootServiceStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if("android.intent.action.LOCKED_BOOT_COMPLETED".equals(intent.getAction())) {
            if(!EarlyBootService.launchBackgroundServiceIfBluetoothEnabled(context)) {
                context.startService(
                        new Intent(context, EarlyBootService.class));
            }
        }
    }
}
