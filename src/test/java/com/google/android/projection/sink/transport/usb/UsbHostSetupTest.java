/*
 * Feeds built UsbDevice objects to UsbHostSetup.processDevice while the UsbAccessoryPhone shadow
 * records, in switchRequests, each request the setup sends to the device. A device whose product
 * id is not taken as accessory mode gets the full request sequence and processDevice returns
 * false; one already in accessory mode is accepted with true and gets no requests. The shadow's
 * list is static, so the test clears it between cases.
 */
package com.google.android.projection.sink.transport.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import phone.UsbAccessoryPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbAccessoryPhone.class)
public class UsbHostSetupTest {

    /**
     * Builds a device with one configuration holding a single interface of class 255, subclass
     * 255; only the vendor and product ids vary between calls.
     */
    private static UsbDevice phone(int vendorId, int productId) {
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(new Parcelable[] {new UsbInterface(0, 0, "iface", 255, 255, 0)});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "Maker",
                "Phone", "1.0", new UsbConfiguration[] {configuration}, "serial", false, false,
                false, false, false).build(new IUsbSerialReader.Default());
    }

    @Test
    public void switchesAPhoneToAccessoryModeAndAcceptsOneThatIsIn() {
        Context context = RuntimeEnvironment.getApplication();

        assertFalse(UsbHostSetup.processDevice(phone(0x18d1, 0x4ee1), context));
        // The recorded requests in order: a first one, six strings tagged with indexes 0 to 5,
        // then a last one.
        assertEquals(List.of("51", "52:0:Android", "52:1:Android Auto",
                        "52:2:Android Auto", "52:3:1.0", "52:4:http://www.android.com/auto",
                        "52:5:0000000012345678", "53"), UsbAccessoryPhone.switchRequests);

        // Cleared so the next assert sees only what the next device received.
        UsbAccessoryPhone.switchRequests.clear();
        assertTrue(UsbHostSetup.processDevice(phone(0x18d1, 0x2d01), context));
        assertEquals(0, UsbAccessoryPhone.switchRequests.size());
        // An accessory product id from a vendor not in the list is switched like any other device.
        assertFalse(UsbHostSetup.processDevice(phone(0x1234, 0x2d00), context));
        // The list was left empty by the accepted device, so index 0 is this device's first
        // request, enough to show the sequence started again.
        assertEquals("51", UsbAccessoryPhone.switchRequests.get(0));
    }
}
