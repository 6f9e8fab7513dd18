/*
 * Broadcast receiver that requires a non-null intent and reads its KeyEvent extra stored under
 * "android.intent.extra.KEY_EVENT".
 */
package com.valdetra.carlink.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import kotlin.jvm.internal.Intrinsics;

public final class MediaManager$MediaButtonReceiver extends BroadcastReceiver {

   @Override
   public final void onReceive(Context context, Intent intent) {
      // Throws at once if intent is null; context is not checked and may be null.
      Intrinsics.checkNotNullParameter(intent, "intent");
      KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
      throw null;
   }
}
