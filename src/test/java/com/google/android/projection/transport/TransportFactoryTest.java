/*
 * Opens transports from a TransportFactory built on the application context and counts the
 * Callback's onConnected and onDisconnected calls in the test's own fields. Each test opens one
 * transport and then sends the platform's detach broadcast, idling the main looper so the
 * registered receiver handles it before the count is checked. The host test opens a built phone
 * UsbDevice with two bulk endpoints and detaches it twice to show the disconnect is reported once;
 * the accessory test writes a frame and reads it back from the file the shadow UsbManager backs
 * the accessory with.
 */
package com.google.android.projection.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.google.android.projection.protocol.Transport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransportFactoryTest {
    /**
     * Sent over the accessory transport and compared byte for byte with the file's contents.
     */
    private static final byte[] FRAME = "frame".getBytes(StandardCharsets.US_ASCII);

    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = context.getSystemService(UsbManager.class);
    private final TransportFactory factory = TransportFactory.builder().setContext(context).build();
    /**
     * Transports handed to onConnected, in order; the accessory test takes the first.
     */
    private final List<Transport> connected = new ArrayList<>();
    /**
     * Counts onDisconnected calls; the host test expects 1 after two detach broadcasts.
     */
    private int disconnected;
    private final TransportFactory.Callback callback = new TransportFactory.Callback() {
        @Override
        public void onConnected(Transport transport) {
            connected.add(transport);
        }

        @Override
        public void onDisconnected() {
            disconnected++;
        }
    };

    /** The app's tests open the host transport (AutoLinkTest); this is its detach. */
    @Test
    public void hostTransportEndsOnceWhenThePhoneIsDetached() throws Exception {
        // One IN endpoint (0x81) and one OUT endpoint (0x01), both bulk with 512-byte packets, so
        // the device offers a bulk endpoint in each direction.
        UsbInterface bulk = new UsbInterface(0, 0, "accessory", 255, 255, 0);
        bulk.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "configuration", 0, 0);
        configuration.setInterfaces(new Parcelable[] {bulk});
        UsbDevice phone = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x18d1, 0x2d00, 0, 0, 0,
                "maker", "phone", "1.0", new UsbConfiguration[] {configuration}, "serial",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        // Registered with the shadow UsbManager with permission granted (the true argument) before
        // open is called.
        shadowOf(usbManager).addOrUpdateUsbDevice(phone, true);

        assertNotNull(factory.open(phone, callback));
        detach(UsbManager.ACTION_USB_DEVICE_DETACHED, UsbManager.EXTRA_DEVICE, phone);
        // A second detach of the same device must not report another disconnect.
        detach(UsbManager.ACTION_USB_DEVICE_DETACHED, UsbManager.EXTRA_DEVICE, phone);
        assertEquals(1, disconnected);
    }

    /** No app path opens the car as a USB accessory. */
    @Test
    public void accessoryTransportWritesTheAccessoryFileUntilDetached() throws Exception {
        UsbAccessory accessory =
                new UsbAccessory("maker", "model", "description", "1.0", "uri", "serial");
        // Makes the shadow UsbManager report this accessory as attached before open is called.
        shadowOf(usbManager).setAttachedUsbAccessory(accessory);

        assertNotNull(factory.open(accessory, callback));
        // Read with no looper idle after open, so onConnected has already run by the time open
        // returns.
        Transport transport = connected.get(0);
        transport.write(FRAME, 0, FRAME.length);
        // The shadow UsbManager backs the accessory with this file in Robolectric's temp
        // directory, so what the transport writes can be read back here.
        File file = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory")
                .toFile(), "usb-accessory-file");
        assertArrayEquals(FRAME, Files.readAllBytes(file.toPath()));

        detach(UsbManager.ACTION_USB_ACCESSORY_DETACHED, UsbManager.EXTRA_ACCESSORY, accessory);
        assertEquals(1, disconnected);
    }

    /**
     * Sends the broadcast on the app context and idles the main looper so receivers registered
     * there run before the caller asserts.
     */
    private void detach(String action, String extra, Parcelable parcelable) {
        context.sendBroadcast(new Intent(action).putExtra(extra, parcelable));
        ShadowLooper.idleMainLooper();
    }
}
