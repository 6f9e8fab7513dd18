/*
 * Turns broadcast intents for GPS simulation, night mode and keyboard lockout into calls on the
 * debug context or the GAL vendor extension. getIntentFilter supplies the three actions the
 * receiver is registered for. onReceive reads the "arg" extra and maps each known string to a
 * single call; intents without extras, or without that key, change nothing.
 */
package com.google.android.projection.sink.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.util.Log;

import com.google.android.projection.sink.GalIntegration;
import com.google.android.projection.sink.debug.DebugContext;
import com.google.android.projection.sink.settings.Settings;

/**
 * Interprets intents that are sent in to control the head unit.
 */
public class IntentControllerBroadcastReceiver extends BroadcastReceiver
{
  public static final String ARG_KEY = "arg";

  public static final String GPS_ACTION       = "com.google.android.projection.sink.GPS";
  public static final String LOCKOUT_ACTION   = "com.google.android.projection.sink.LOCKOUT";
  public static final String NIGHT_MODE_ACTION = "com.google.android.projection.sink.NIGHT_MODE";

  private static final String TAG = "AHU.ICR";

  private final DebugContext mDebugContext;
  private final GalIntegration mGal;

  public IntentControllerBroadcastReceiver (DebugContext context, GalIntegration gal)
  {
    mDebugContext = context;
    mGal = gal;
  }

  public static IntentFilter getIntentFilter ()
  {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction (GPS_ACTION);
    intentFilter.addAction (NIGHT_MODE_ACTION);
    intentFilter.addAction (LOCKOUT_ACTION);
    return intentFilter;
  }

  @Override
  public void onReceive (Context context, Intent intent)
  {
    BaseBundle extras = intent.getExtras();
    // A fresh Settings is built per broadcast from the receiving context; it is only consulted for
    // the GPS action.
    Settings settings = new Settings (context);

    // Intents without any extras are dropped before the action is examined.
    if (extras == null)
    {
      Log.w (TAG, "no extras. discarding.");
      return;
    }

    // Actions other than the three constants match no case and do nothing.
    switch (intent.getAction())
    {
      case GPS_ACTION:
        // GPS commands take effect only while GPS simulation is enabled in settings; otherwise the
        // intent is ignored.
        if (settings.isGpsSimulationEnabled())
        {
          if (extras.containsKey(ARG_KEY))
          {
            // Unrecognised arg values have no default branch and are ignored.
            switch (extras.getString(ARG_KEY, ""))
            {
              case "increaseSpeed":
                mDebugContext.getSimulatedLocationProvider().increaseSimulationSpeed();
                break;
              case "decreaseSpeed":
                mDebugContext.getSimulatedLocationProvider().decreaseSimulationSpeed();
                break;
              case "reset":
                mDebugContext.getSimulatedLocationProvider().resetSimulation();
                break;
            }
          }
        }
        break;

      case NIGHT_MODE_ACTION:
        if(extras.containsKey(ARG_KEY))
        {
          switch (extras.getString(ARG_KEY, ""))
          {
            case "day":
              mGal.galVerificationVendorExtension.overrideNightMode(Boolean.FALSE);
              break;
            case "night":
              mGal.galVerificationVendorExtension.overrideNightMode(Boolean.TRUE);
              break;
            // Any value other than "day" or "night", including an empty string, clears the
            // override by passing null.
            default: // auto
              mGal.galVerificationVendorExtension.overrideNightMode(null);
              break;
          }
        }
        break;

      case LOCKOUT_ACTION:
        if(extras.containsKey(ARG_KEY))
        {
          // Maps "force" to 1, "override" to 2 and "auto" to 0; any other value leaves the lockout
          // mode unchanged.
          switch (extras.getString(ARG_KEY, ""))
          {
            case "force":
              mDebugContext.setKeyboardLockoutMode(1);
              break;
            case "override":
              mDebugContext.setKeyboardLockoutMode(2);
              break;
            case "auto":
              mDebugContext.setKeyboardLockoutMode(0);
              break;
          }
        }
        break;
    }
  }
}
