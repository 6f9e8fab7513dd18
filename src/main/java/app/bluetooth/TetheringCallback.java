/*
 * Adapts the platform's tethering start callbacks to a two-argument callback. On success it passes
 * true and the controller's apConfig, and on failure it passes false and null. When the callback
 * is null, both events are only logged.
 */
package app.bluetooth;

import android.net.ConnectivityManager;

import app.util.Logger;
import functional.BinaryFunction;

public final class TetheringCallback extends ConnectivityManager.OnStartTetheringCallback {
    public final BinaryFunction callback;
    public final WifiApController tetheringInfo;
    @Override
    public void onTetheringFailed() {
        super.onTetheringFailed();
        Logger.logError("HDL", "=============>>> onTetheringFailed");
        if (this.callback != null) {
            this.callback.invoke(false, null);
        }
    }

    @Override
    public void onTetheringStarted() {
        super.onTetheringStarted();
        Logger.logError("HDL", "=============>>> onTetheringStarted");
        if (this.callback != null) {
            BinaryFunction invoke = this.callback;

            // apConfig is read when tethering starts, not when this object is built, so it
            // reflects the controller's state at that moment.
            invoke.invoke(true, this.tetheringInfo.apConfig);
        }
    }
    public TetheringCallback(BinaryFunction callback, WifiApController tetheringInfo) {
        super();
        this.callback = callback;
        this.tetheringInfo = tetheringInfo;
    }
}
