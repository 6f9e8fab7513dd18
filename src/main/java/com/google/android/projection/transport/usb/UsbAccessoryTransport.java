package com.google.android.projection.transport.usb;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.google.android.projection.logging.Log;
import com.google.android.projection.protocol.Transport;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Transport over the file descriptor of an opened USB accessory. */
public class UsbAccessoryTransport extends Transport {
    private static final String TAG = "AHU.USB_ACC_TRANSPORT";

    private final ParcelFileDescriptor mFileDescriptor;
    private final FileInputStream mInputStream;
    private final FileOutputStream mOutputStream;

    public UsbAccessoryTransport(UsbManager usbManager, UsbAccessory accessory) throws IOException {
        mFileDescriptor = usbManager.openAccessory(accessory);
        if (mFileDescriptor == null) {
            throw new IOException("Unable to open accessory " + accessory);
        }
        mInputStream = new FileInputStream(mFileDescriptor.getFileDescriptor());
        mOutputStream = new FileOutputStream(mFileDescriptor.getFileDescriptor());
    }

    @Override
    public void stopTransport(StopReason stopReason) {
        Log.i(TAG, "Closing accessory: " + stopReason);
        try {
            mFileDescriptor.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to close accessory: " + e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int bytesRead = mInputStream.read(buffer, offset, length);
        if (bytesRead < 0) {
            throw new EOFException("Accessory closed");
        }
        return bytesRead;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        mOutputStream.write(buffer, offset, length);
    }
}
