/*
 * Logs pairing and authentication events from the Bluetooth endpoint; a pairing request also
 * re-enables the fragment's pairing buttons through EnableButtonsTask.
 */
package app.auto;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.projection.protocol.BluetoothEndpoint;
import com.valdetra.carlink.auto.AutoFragment;

public final class BluetoothEventHandler implements BluetoothEndpoint.BluetoothEventListener {

    public final AutoFragment autoFragment;

    public BluetoothEventHandler(AutoFragment fragment) {
        this.autoFragment = fragment;
    }

    public final void onPairingRequest(String phoneAddress, int pairingMethod) {
        // The button update is posted to the main looper because views must only be changed on the
        // UI thread.
        Log.i("AHU.MAIN_ACTIVITY", "onPairingRequest: phoneAddress=" + phoneAddress + " pairingMethod=" + pairingMethod);
        (new Handler(Looper.getMainLooper())).post(new EnableButtonsTask(this));
    }

    /**
     * The status is only logged and changes no state.
     */
    public final void onAuthenticationResult(int status) {
        Log.i("AHU.MAIN_ACTIVITY", "onAuthenticationResult: status=" + status);
    }
}
