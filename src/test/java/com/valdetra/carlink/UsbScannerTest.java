/*
 * Feeds built UsbDevice objects to UsbScanner's classifier and its attach receiver and checks what
 * the scanner does with each kind. An Android phone is switched to accessory mode through control
 * requests that the UsbAccessoryPhone shadow records, an iPhone gets a pending check task run on
 * the scanner's handler, and storage and other devices are left alone. The @Before method clears
 * any pending task and every link listener and turns the MCU and wired-auto flags on, so each
 * attach is acted on unless a test turns a flag off.
 */
package com.valdetra.carlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.SparseArray;

import app.carlink.UsbCheckTask;
import com.valdetra.carlink.base.EventManager;
import phone.UsbAccessoryPhone;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * USB attach and detach as the scanner gets them, the phone played by the USB phone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbAccessoryPhone.class)
public class UsbScannerTest {
    private final UsbScanner scanner = UsbScanner.instance;

    @Before
    public void mcuOn() {
        scanner.setPendingLinkTask(null);
        // The app keeps its link listeners across runs of one process; these runs need none
        ((SparseArray<?>) ReflectionHelpers.getField(EventManager.getManager(), "handlers")).clear();
        CarLink.me.getAppModel().mcuOn.setValue(true);
        CarLink.me.getAppModel().autoWired.setValue(true);
    }

    private static UsbDevice device(int vendor, int product, int interfaceClass) {
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        // Each device has one configuration with a single interface of the given class and no
        // endpoints; the class is what the storage case varies.
        UsbInterface usbInterface = new UsbInterface(0, 0, "if0", interfaceClass, 0, 0);
        usbInterface.setEndpoints(new Parcelable[0]);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/00" + (product & 7), vendor, product, 0, 0, 0, "maker", "phone", "1.0",
                new UsbConfiguration[] {configuration}, "serial", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "serial";
                    }
                });
    }

    private void attach(UsbDevice device) {
        // The device is added to the shadow manager with permission granted before the intent is
        // sent, so the scanner can find and open it while it handles the attach.
        shadowOf((UsbManager) CarLink.me.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        scanner.onReceive(CarLink.me, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    @Test
    public void devicesAreClassifiedByTheirIds() {
        // Vendor 0x18D1 gives 2 with product 0x2D00 but 0 with product 0x4EE7, so the product id
        // decides the type as well as the vendor.
        assertEquals(1, UsbScanner.getDeviceType(device(0x05AC, 0x12A8, 255)));
        assertEquals(2, UsbScanner.getDeviceType(device(0x18D1, 0x2D00, 255)));
        assertEquals(2, UsbScanner.getDeviceType(device(0x04E8, 0x2D01, 255)));
        // Serial adapters are no phones, even with an accessory-mode product id
        assertEquals(0, UsbScanner.getDeviceType(device(0x1A86, 0x7523, 255)));
        assertEquals(0, UsbScanner.getDeviceType(device(0x18D1, 0x4EE7, 255)));
    }

    @Test
    public void androidPhoneIsSwitchedToAccessoryMode() {
        attach(device(0x18D1, 0x4EE7, 255));

        // The exact order matters: one 51, six 52 strings at indexes 0 to 5, then 53.
        assertEquals(List.of("51", "52:0:Android", "52:1:Android Auto", "52:2:Android Auto",
                "52:3:1.0", "52:4:http://www.android.com/auto", "52:5:0000000012345678", "53"),
                UsbAccessoryPhone.switchRequests);
        // The accessory switch leaves no pending task; only the iPhone path creates one.
        assertNull(scanner.getPendingLinkTask());
    }

    @Test
    public void iphoneIsLinkedThroughACheckTask() {
        UsbDevice iphone = device(0x05AC, 0x12A8, 255);
        attach(iphone);

        UsbCheckTask task = scanner.getPendingLinkTask();
        assertSame(iphone, task.device);
        // checked turns true only after the scanner's looper has run the task.
        assertEquals(2, task.mode);
        shadowOf(scanner.handler.getLooper()).idle();
        assertTrue(task.checked);
        // Nothing was probed on the iPhone
        assertTrue(UsbAccessoryPhone.switchRequests.isEmpty());
    }

    @Test
    public void storageAndUnknownDevicesAreLeftAlone() {
        // Mass storage (class 8) is never opened
        attach(device(0x0781, 0x5567, 8));
        assertTrue(UsbAccessoryPhone.switchRequests.isEmpty());
        // Nothing is done while the MCU is off
        CarLink.me.getAppModel().mcuOn.setValue(false);
        // The same device that the Android test switched now causes no request, so the MCU flag
        // alone holds the attach back.
        attach(device(0x18D1, 0x4EE7, 255));
        assertTrue(UsbAccessoryPhone.switchRequests.isEmpty());
    }
}
