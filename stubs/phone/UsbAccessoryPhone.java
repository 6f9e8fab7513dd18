package phone;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the phone at the far end of a USB link in accessory mode, the head unit being the
 * USB host: under Robolectric this shadow of UsbDeviceConnection carries the bulk transfers
 * between the head unit and a run that plays the phone. A bulk IN transfer reads what the phone
 * wrote to {@link #toCar()}; a bulk OUT transfer is what the phone reads from {@link #fromCar()};
 * closing the connection ends a blocked read. The phone answers the accessory-mode switch (vendor
 * control requests 51 protocol version, 52 identifying strings, 53 start) as a phone speaking
 * accessory protocol 2, and keeps the requests it got in {@link #switchRequests}.
 */
@Implements(UsbDeviceConnection.class)
public class UsbAccessoryPhone extends ShadowUsbDeviceConnection {
    /** The link of the connection whose interface the head unit claimed last. */
    public static volatile UsbAccessoryPhone last;
    /** The switch requests the phone got, in order: "51", "52:index:string", "53". */
    public static final List<String> switchRequests = new CopyOnWriteArrayList<>();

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
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int length, int timeout) {
        boolean in = (requestType & UsbConstants.USB_ENDPOINT_DIR_MASK) == UsbConstants.USB_DIR_IN;
        if ((requestType & UsbConstants.USB_TYPE_MASK) != UsbConstants.USB_TYPE_VENDOR) {
            return -1;
        }
        if (request == 51 && in && length >= 2) {
            buffer[0] = 2;
            buffer[1] = 0;
            switchRequests.add("51");
            return 2;
        } else if (request == 52 && !in) {
            switchRequests.add("52:" + index + ":"
                    + new String(buffer, 0, length, StandardCharsets.UTF_8).replace("\0", ""));
            return length;
        } else if (request == 53 && !in) {
            switchRequests.add("53");
            return 0;
        }
        return -1;
    }

    /** Ends the link: a read blocked on the phone's side returns at once. */
    @Implementation
    protected void close() {
        try {
            phoneOut.close();
            carIn.close();
            carOut.close();
        } catch (IOException ignored) {
        }
    }

    @Resetter
    public static void reset() {
        last = null;
        switchRequests.clear();
    }
}
