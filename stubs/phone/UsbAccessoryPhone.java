package phone;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;

/**
 * STAND-IN for the phone at the far end of a USB link in accessory mode, the head unit being the
 * USB host: under Robolectric this shadow of UsbDeviceConnection carries the bulk transfers
 * between the head unit and a run that plays the phone. A bulk IN transfer reads what the phone
 * wrote to {@link #toCar()}; a bulk OUT transfer is what the phone reads from {@link #fromCar()}.
 */
@Implements(UsbDeviceConnection.class)
public class UsbAccessoryPhone extends ShadowUsbDeviceConnection {
    /** The link of the connection whose interface the head unit claimed last. */
    public static volatile UsbAccessoryPhone last;

    private final PipedInputStream carIn = new PipedInputStream(1 << 16);
    private final PipedInputStream phoneIn = new PipedInputStream(1 << 16);
    private final PipedOutputStream phoneOut;
    private final PipedOutputStream carOut;

    public UsbAccessoryPhone() {
        try {
            phoneOut = new PipedOutputStream(carIn);
            carOut = new PipedOutputStream(phoneIn);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public OutputStream toCar() {
        return phoneOut;
    }

    public InputStream fromCar() {
        return phoneIn;
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        last = this;
        return true;
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return true;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length,
                               int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                return carIn.read(buffer, offset, length);
            }
            carOut.write(buffer, offset, length);
            carOut.flush();
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected void close() {
        try {
            carIn.close();
            carOut.close();
        } catch (IOException ignored) {
        }
    }
}
