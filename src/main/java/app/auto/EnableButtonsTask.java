/*
 * Runnable that enables the Bluetooth pairing response and auth data buttons in the fragment's
 * view. It runs on the main thread, where BluetoothEventHandler posts it.
 */
package app.auto;

import android.widget.Button;

import com.google.android.projection.sink.R;

public final class EnableButtonsTask implements Runnable {


    public final BluetoothEventHandler owner;

    public EnableButtonsTask(BluetoothEventHandler handler) {
        this.owner = handler;
    }

    public final void run() {
        // Both buttons are looked up on every run, so the fragment's current view is the one
        // changed.
        Button button = (Button) this.owner.autoFragment.getView().findViewById(R.id.bluetooth_pairing_response_button);
        button.setEnabled(true);
        button = (Button) this.owner.autoFragment.getView().findViewById(R.id.bluetooth_auth_data_button);
        button.setEnabled(true);
    }
}
