/*
 * Opens a USB accessory through UsbManager and hands its one file descriptor to StreamTransport as
 * both the input and the output stream. The public constructor runs opened before delegating, so a
 * failed open surfaces as an IOException naming the accessory instead of a null descriptor
 * reaching the stream constructors.
 */
package com.google.android.projection.transport.usb;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.google.android.projection.transport.StreamTransport;

import java.io.IOException;

/** Transport over the file descriptor of an opened USB accessory; closing its streams closes it. */
public class UsbAccessoryTransport extends StreamTransport {
    public UsbAccessoryTransport(UsbManager usbManager, UsbAccessory accessory) throws IOException {
        this(opened(usbManager.openAccessory(accessory), accessory));
    }

    private UsbAccessoryTransport(ParcelFileDescriptor fileDescriptor) {
        // Both auto-close streams wrap the same descriptor, so closing either one closes it for
        // the other too.
        super(new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor),
                new ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor));
    }

    private static ParcelFileDescriptor opened(ParcelFileDescriptor fileDescriptor,
                                               UsbAccessory accessory) throws IOException {
        if (fileDescriptor == null) {
            throw new IOException("Unable to open accessory " + accessory);
        }
        return fileDescriptor;
    }
}
