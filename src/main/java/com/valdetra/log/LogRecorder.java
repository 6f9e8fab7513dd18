/*
 * Broadcast receiver that logs each intent it receives. Media mount and unmount, time tick and
 * date change are each matched, but none of them leads to any further work.
 */
package com.valdetra.log;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

@SuppressLint({"SimpleDateFormat"})
public class LogRecorder extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent == null ? "" : intent.getAction();
        Log.e("LogRecord", "  onReceive :  " + intent.toString());
        if ("android.intent.action.MEDIA_UNMOUNTED".equals(action) || "android.intent.action.MEDIA_MOUNTED".equals(action)) {
            return;
        }
        if ("android.intent.action.TIME_TICK".equals(action)) {
            return;
        }
        if ("android.intent.action.DATE_CHANGED".equals(action)) {
            // no further handling for the date change
            return;
        }
    }
}
