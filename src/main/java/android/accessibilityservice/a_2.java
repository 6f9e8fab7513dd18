package android.accessibilityservice;

import android.hardware.usb.UsbDevice;

import app.bluetooth.BluetoothSocketThread;
import app.carlink.UsbCheckTask;
import com.valdetra.carlink.UsbScanner;

import java.util.Map;

/**
 * Jobs posted with two objects and an id: 6 link an Android phone already in accessory mode
 * (UsbScanner, its device-list entry), 7 write Bluetooth data to the RFCOMM socket (bytes,
 * thread), 8 stop an RFCOMM thread (thread, any).
 */
public final class a_2 implements Runnable {
    private final Object first;
    private final Object second;
    private final int id;

    public a_2(Object first, Object second, int id) {
        this.first = first;
        this.second = second;
        this.id = id;
    }

    @Override
    public void run() {
        try {
            switch (id) {
                case 6: {
                    UsbScanner scanner = (UsbScanner) first;
                    UsbCheckTask task = new UsbCheckTask(scanner, (UsbDevice) ((Map.Entry<?, ?>) second).getValue(), 1);
                    scanner.setPendingLinkTask(task);
                    task.run();
                    break;
                }
                case 7:
                    ((BluetoothSocketThread) second).socket.getOutputStream().write((byte[]) first);
                    break;
                case 8: {
                    BluetoothSocketThread thread = (BluetoothSocketThread) first;
                    thread.running = false;
                    thread.socket.close();
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
