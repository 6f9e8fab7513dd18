package com.google.android.projection.sink.transport.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides functions for setting up the USB connection to the Android Auto device.
 */
public final class UsbHostSetup {
    private static final String TAG = "AHU.USB_HOST_CONNECTION";

    private static final String ACCESSORY_MANUFACTURER_NAME = "Android";
    private static final String ACCESSORY_MODEL_NAME = "Android Auto";
    private static final String ACCESSORY_DESCRIPTION = "Android Auto";
    private static final String ACCESSORY_VERSION = "1.0";
    private static final String ACCESSORY_URI = "http://www.android.com/auto";
    /**
     * These six strings form the accessory identity the device sees. Each one is sent under the
     * matching AOAP_STR index below.
     */
    private static final String ACCESSORY_SERIAL_NUMBER = "0000000012345678";

    /**
     * Indexes fixed by AOAP. The index, not the send order, tells the device which string it is
     * receiving.
     */
    private static final int AOAP_STR_MANUFACTURER_NAME = 0;
    private static final int AOAP_STR_MODEL_NAME = 1;
    private static final int AOAP_STR_DESCRIPTION = 2;
    private static final int AOAP_STR_VERSION = 3;
    private static final int AOAP_STR_URI = 4;
    private static final int AOAP_STR_SERIAL_NUMBER = 5;

    /**
     * A device from one of these vendors with one of the two product IDs below is treated as
     * already being in accessory mode.
     */
    private static final Set<Integer> VENDOR_IDS = new HashSet<>();
    static {
        VENDOR_IDS.add(0x18d1);
        VENDOR_IDS.add(0x04e8);
        VENDOR_IDS.add(0x22b8);
        VENDOR_IDS.add(0x0bb4);
        VENDOR_IDS.add(0x1004);
    }
    private static final int ACCESSORY_PRODUCT_ID0 = 0x2d00;
    private static final int ACCESSORY_PRODUCT_ID1 = 0x2d01;

    /**
     * Applies to each control transfer separately, so one unresponsive step can block for up to
     * 100 seconds.
     */
    private static final int USB_TIMEOUT_MS = 100000;

    private UsbHostSetup() {
        // do nothing
    }

    /**
     * Attempts to get the protocol version number from the AOAP compatible USB device.
     *
     * @return Protocol version number, or -1 if the device rejects the query, indicating that it does not support AOAP.
     */
    private static int getAccessoryProtocol(UsbDeviceConnection usbDeviceConnection) {
        byte[] buffer = new byte[2];

        // Request the protocol version (device to host).
        int result =
                usbDeviceConnection.controlTransfer(UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_VENDOR,
                        51, 0, 0, buffer, 2, USB_TIMEOUT_MS);

        if (result == 2) {
            // The version arrives as a little-endian 16-bit value: bytes {2, 0} give 2.
            return (buffer[0] + (buffer[1] << 8));
        } else {
            // Device is unable to switch to accessory mode.
            return -1;
        }
    }

    /**
     * Check if a USB device is an AOAP compatible device, and if not, try to switch it into accessory mode.
     * @param usbDevice The usb device
     * @param context The context used to get the USB manager
     */
    public static boolean processDevice(UsbDevice usbDevice, Context context) {
        boolean isAndroidAccessory = VENDOR_IDS.contains(usbDevice.getVendorId())
                && (usbDevice.getProductId() == ACCESSORY_PRODUCT_ID0
                || usbDevice.getProductId() == ACCESSORY_PRODUCT_ID1);

        Log.i(TAG, "processDevice(), isAndroidAccessory = " + isAndroidAccessory);

        if (!isAndroidAccessory) {
            // Only interface 0 is claimed. force=true detaches any kernel driver bound to it.
            UsbInterface usbInterface = usbDevice.getInterface(0);

            UsbDeviceConnection usbDeviceConnection =
                    ((UsbManager) context.getSystemService(Context.USB_SERVICE)).openDevice(usbDevice);

            if (usbDeviceConnection == null) {
                return false;
            }

            usbDeviceConnection.claimInterface(usbInterface, true);

            UsbHostSetup.switchAccessory(usbDeviceConnection);
            usbDeviceConnection.releaseInterface(usbInterface);
            usbDeviceConnection.close();

            // Returns false whether or not the switch worked. A switched device leaves the bus and
            // returns under an accessory product ID, and only that new device yields true.
            return false;

        } else {
            return true;
        }
    }

    /**
     * Send a vendor control transfer from the host device to an accessory device.
     *
     * @param usbDeviceConnection The accessory
     * @param request             Controls the transfer request.
     * @param index               Controls the transfer index.
     * @param buffer              Containing the bytes to send.
     * @return A negative value if the operation fails, otherwise the number of bytes actually transferred.
     */
    private static int sendAccessoryControlTransfer(UsbDeviceConnection usbDeviceConnection, int request, int index, byte[] buffer) {
        // Host-to-device vendor request with value 0. A null buffer sends a zero-length transfer.
        return usbDeviceConnection.controlTransfer(
                UsbConstants.USB_DIR_OUT | UsbConstants.USB_TYPE_VENDOR, request, 0, index, buffer,
                buffer == null ? 0 : buffer.length, USB_TIMEOUT_MS);
    }

    /**
     * Switch accessory into the accessory mode by sending relevant information through control
     * endpoint.
     *
     * @param usbDeviceConnection the accessory
     * @return true if AOAP handshake finishes and device accepts accessory mode.
     */
    private static boolean switchAccessory(UsbDeviceConnection usbDeviceConnection) {
        int protocol = getAccessoryProtocol(usbDeviceConnection);
        int n;
        // Zero and negative both mean the device does not speak AOAP, and then no strings are
        // sent.
        if (protocol <= 0) {
            n = 0;
        } else {
            n = 1;
        }
        if (n == 0) {
            Log.d(TAG, String.format("Incorrect accessory protocol %d", new Object[] { Integer.valueOf(protocol) }));
            return false;
        }
        // Every string must be accepted before the start request. The first failure aborts without
        // starting accessory mode.
        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_MANUFACTURER_NAME, ACCESSORY_MANUFACTURER_NAME)) {
            Log.d(TAG, "Unable to send manufacturer name");
            return false;
        }
        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_MODEL_NAME, ACCESSORY_MODEL_NAME)) {
            Log.d(TAG, "Unable to send model name");
            return false;
        }
        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_DESCRIPTION, ACCESSORY_DESCRIPTION)) {
            Log.d(TAG, "Unable to send description");
            return false;
        }
        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_VERSION, ACCESSORY_VERSION)) {
            Log.d(TAG, "Unable to send version");
            return false;
        }
        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_URI, ACCESSORY_URI)) {
            Log.d(TAG, "Unable to send URI");
            return false;
        }
        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_SERIAL_NUMBER, ACCESSORY_SERIAL_NUMBER)) {
            Log.d(TAG, "Unable to send serial number");
            return false;
        }
        if (!startAccessory(usbDeviceConnection)) {
            Log.d(TAG, "Unable to start accessory mode");
            return false;
        }
        return true;
    }

    /**
     * Sends a single string to the connected device.
     *
     * @param usbDeviceConnection The connected device.
     * @param index               The string index, as per the AOAP spec.
     * @param msg                 The string.
     * @return true on success.
     */
    private static boolean sendAccessoryString(UsbDeviceConnection usbDeviceConnection, int index, String msg) {
        byte[] buffer = msg.getBytes();
        int result = sendAccessoryControlTransfer(usbDeviceConnection, 52, index, buffer);
        // Success means the number of bytes transferred equals the string's char count, which
        // holds for the ASCII constants above.
        return result == msg.length();
    }

    /**
     * Request that the device enters accessory mode.
     *
     * @return true if the request was accepted.
     */
    private static boolean startAccessory(UsbDeviceConnection usbDeviceConnection) {
        // The start request carries no data, so success is exactly zero bytes transferred.
        return sendAccessoryControlTransfer(usbDeviceConnection, 53, 0, null) == 0;
    }
}
