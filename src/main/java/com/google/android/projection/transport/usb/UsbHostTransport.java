/*
 * Finds the first interface of a USB device that has both a bulk IN and a bulk OUT endpoint, opens
 * the device and claims that interface, then moves bytes over those two endpoints. The constructor
 * leaves mIn and mOut on the chosen interface's endpoints, read and write use them, and
 * stopTransport releases the interface and closes the connection.
 */
package com.google.android.projection.transport.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.google.android.projection.logging.Log;
import com.google.android.projection.protocol.Transport;

import java.io.IOException;

/**
 * Transport over the bulk endpoints of a phone in accessory mode, with the car as USB host.
 */
public class UsbHostTransport extends Transport {
    private static final String TAG = "AHU.USB_HOST_TRANSPORT";
    /**
     * Each bulkTransfer asks for at most this many bytes, so read may return fewer than requested
     * while write loops until all are sent.
     */
    private static final int MAX_BULK_TRANSFER = 16384;
    private static final int WRITE_TIMEOUT_MILLIS = 1000;

    private final UsbDeviceConnection mConnection;
    private final UsbInterface mInterface;
    private UsbEndpoint mIn;
    private UsbEndpoint mOut;

    public UsbHostTransport(UsbManager usbManager, UsbDevice device) throws IOException {
        UsbInterface usbInterface = null;
        // The search stops at the first interface with both directions. mIn and mOut are reset for
        // each candidate, so endpoints of a rejected interface never carry over. If one interface
        // has several bulk endpoints in one direction, the last one found is used.
        for (int i = 0; i < device.getInterfaceCount() && usbInterface == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            mIn = null;
            mOut = null;
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    mIn = endpoint;
                } else {
                    mOut = endpoint;
                }
            }
            if (mIn != null && mOut != null) {
                usbInterface = candidate;
            }
        }
        if (usbInterface == null) {
            throw new IOException("No bulk in/out interface on " + device.getDeviceName());
        }
        mInterface = usbInterface;
        mConnection = usbManager.openDevice(device);
        if (mConnection == null) {
            throw new IOException("Unable to open " + device.getDeviceName());
        }
        // True forces the claim even if a kernel driver holds the interface. On failure the
        // connection is closed before throwing, so the opened device is not left open.
        if (!mConnection.claimInterface(mInterface, true)) {
            mConnection.close();
            throw new IOException("Unable to claim interface of " + device.getDeviceName());
        }
    }

    @Override
    public void stopTransport(StopReason stopReason) {
        Log.i(TAG, "Closing USB connection: " + stopReason);
        mConnection.releaseInterface(mInterface);
        mConnection.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Timeout 0 waits for data; a negative count means the connection is gone.
        int bytesRead = mConnection.bulkTransfer(mIn, buffer, offset,
                Math.min(length, MAX_BULK_TRANSFER), 0);
        if (bytesRead < 0) {
            throw new IOException("Bulk read failed");
        }
        return bytesRead;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        // A zero length sends nothing. For 40000 bytes the passes are 16384, 16384 and 7232 when
        // each completes in full. A return of 0 leaves length unchanged and the loop tries again.
        while (length > 0) {
            int written = mConnection.bulkTransfer(mOut, buffer, offset,
                    Math.min(length, MAX_BULK_TRANSFER), WRITE_TIMEOUT_MILLIS);
            if (written < 0) {
                throw new IOException("Bulk write failed");
            }
            offset += written;
            length -= written;
        }
    }
}
