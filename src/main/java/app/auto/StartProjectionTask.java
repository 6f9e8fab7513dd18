/*
 * Runnable scheduled once the Wi-Fi access point opens. It starts projecting to the stored
 * Bluetooth device when the controller's launchMode is 2, and otherwise stops the transport.
 * Nothing happens when bluetoothExplorer is null.
 */
package app.auto;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public final class StartProjectionTask implements Runnable {
    public final AutoController controller;
    public final BluetoothDevice device;

    public StartProjectionTask(AutoController autoController, BluetoothDevice bluetoothDevice) {
        this.controller = autoController;
        this.device = bluetoothDevice;
    }

    @Override
    public final void run() {
        Log.i("Auto", "------->>>>  wirelessAutoConnect startProjectingTo(btDevice) : " + this.device + " bluetoothExplorer: " + this.controller.bluetoothExplorer);
        Log.i("Auto", "------->>>>  wirelessAutoConnect mLaunchMode: " + this.controller.launchMode);
        if (this.controller.launchMode == 2 && this.controller.bluetoothExplorer != null) {
            this.controller.bluetoothExplorer.startProjectingTo(this.device);
        }else if (this.controller.bluetoothExplorer != null){
            this.controller.stopTransport();
        }
    }
}
