/*
 * Answers projection requests for the head unit's bonded Bluetooth devices. Each device is listed
 * by name with an id counting from 1, and the list is sent through the fragment's galReceiver. The
 * full request sends every bonded device with flags false and true. A user switch request leaves
 * out the device whose name matches the requested one and sends flags true and true.
 */
package app.auto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.google.android.projection.protocol.GalReceiver;
import com.valdetra.carlink.auto.AutoFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

//车机已配对蓝牙设备的请求处理

public final class UserSwitchHandler implements GalReceiver.UserSwitchListener {
    public UserSwitchHandler   (AutoFragment fragment) {
        this.autoFragment = fragment;
    }

    public final AutoFragment autoFragment;

    //发送车机上已配对的蓝牙设备列表
    public final void onCarConnectedDevicesRequest() {
        Log.i("AHU.MAIN_ACTIVITY", "onCarConnectedDevicesRequest");
        Set connectedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        ArrayList<GalReceiver.ConnectedDevice> connectedDeviceList =
                new ArrayList<>(connectedDevices.size());
        // Ids are positions in the bonded set's iteration order, starting at 1.
        int id = 1;
        for (Iterator iterator = connectedDevices.iterator(); iterator.hasNext(); ++id) {
            BluetoothDevice device = (BluetoothDevice)iterator.next();
            GalReceiver.ConnectedDevice connectedDevice = new GalReceiver.ConnectedDevice( device.getName(), id);
            connectedDeviceList.add(connectedDevice);
        }

        this.autoFragment.galIntegration.galReceiver.sendCarConnectedDevices(connectedDeviceList, false, true);
    }

    //发送除所请求设备外的已配对蓝牙设备列表
    public final void onUserSwitchRequest(GalReceiver.ConnectedDevice requestedDevice) {
        Log.i("AHU.MAIN_ACTIVITY", "onUserSwitchRequest");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, no reply is sent.
        if (adapter == null) {
        } else {
            Set bondedDevices = adapter.getBondedDevices();
            ArrayList<GalReceiver.ConnectedDevice> deviceList = new ArrayList<>(bondedDevices.size());
            int id = 1;

            for(Iterator iterator = bondedDevices.iterator(); iterator.hasNext(); ++id) {
                BluetoothDevice device = (BluetoothDevice)iterator.next();
                // Devices are matched by name only, so every bonded device with the requested name
                // is left out.
                if (!device.getName().equals(requestedDevice.deviceName)) {
                    GalReceiver.ConnectedDevice connectedDevice = new GalReceiver.ConnectedDevice(device.getName(), id);
                    deviceList.add(connectedDevice);
                } else {
                    // The decrement cancels the loop's increment so ids stay contiguous; for
                    // example, bonded A, B and C with B requested gives A=1 and C=2.
                    --id;
                }
            }

            this.autoFragment.galIntegration.galReceiver.sendCarConnectedDevices(deviceList, true, true);
        }
    }

}
