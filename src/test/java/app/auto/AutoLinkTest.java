/*
 * Drives the app's projection start paths from a running app to a running session: a USB attach, a
 * late USB permission grant, the Bluetooth RFCOMM handshake that ends in a TCP dial, and a TCP
 * session fed by a simulated route and generated sensors. The tests build the phone side
 * themselves, either a shadowed UsbDevice or a Bluetooth socket. They pump the main looper with
 * idleUntil or awaitUntil until fragment.galIntegration appears, then check what the session
 * carries. UsbAccessoryPhone.last exposes the USB phone's streams, and readRfcomm and writeRfcomm
 * frame the Bluetooth messages. closeLink runs before the inherited stopApp, because JUnit runs a
 * subclass's @After methods first.
 */
package app.auto;

import static com.google.android.projection.receiverlib.ShadowGalReceiver.CONTROL_CHANNEL;
import static com.google.android.projection.receiverlib.ShadowGalReceiver.intBody;
import static com.valdetra.carlink.StartedService.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.net.wifi.WifiManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.projection.proto.WifiDiscoveryProtos;
import com.google.android.projection.sink.settings.Settings;
import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.protocol.SensorSource;
import com.google.android.projection.receiverlib.ShadowGalReceiver;
import com.google.android.projection.transport.net.TcpTransport;
import com.google.android.projection.transport.usb.UsbHostTransport;
import com.valdetra.carlink.CarLink;

import phone.UsbAccessoryPhone;
import radio.RadioTestRunner;
import webroute.WebRouteService;
import radio.ShadowSoftApWifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The two ways a phone's projection starts from the app's own start: a phone attached over USB in
 * accessory mode, and a Bluetooth phone taken through the RFCOMM handshake onto the TCP transport.
 */
@RunWith(RadioTestRunner.class)
@Config(shadows = UsbAccessoryPhone.class)
public class AutoLinkTest extends AutoAppTest {
    /**
     * Set only by tests that dial the car's TCP server; it stays null for the USB tests, so
     * closeLink checks for null.
     */
    private Socket socket;

    @After
    public void closeLink() throws Exception {
        if (socket != null) {
            socket.close();
        }
    }

    /** Plugs a phone in accessory mode into the powered car; returns once its session runs. */
    private UsbDevice plugIn() throws Exception {
        // The shadow registers the device with permission already granted (true), so the attach
        // broadcast can open it without a permission prompt.
        UsbDevice device = accessoryModePhone();
        shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(device, true);
        // The toolkit's update must come before the attach broadcast, and the looper is idled so
        // that its effect is in place when the attach arrives.
        toolkit.modules[0].update(1, new int[] {1}, null, null);
        ShadowLooper.idleMainLooper();
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        // The session starts on other threads and posts to the main looper, so the check polls
        // instead of testing once; it fails the test if no session has appeared after all rounds.
        idleUntil(() -> fragment.galIntegration != null);
        return device;
    }

    /**
     * Polls up to 300 rounds, each one advancing the main looper by 100 ms of simulated time and
     * sleeping 10 ms of real time. That gives at most 30 s simulated and about 3 s real before the
     * final assertTrue fails.
     */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void phoneAttachedOverUsbStartsOneSession() throws Exception {
        plugIn();
        // Keeps the first session and the first opened link, so that identity checks after extra
        // idling can show that no second attach path replaced them.
        Object session = fragment.galIntegration;
        UsbAccessoryPhone link = UsbAccessoryPhone.last;
        // the plug-in's other paths have had their time: still one opened link, one session
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertSame(session, fragment.galIntegration);
        assertSame(link, UsbAccessoryPhone.last);

        // The USB host transport is the one expected, since the phone came in as a USB device and
        // not over TCP.
        assertTrue(fragment.transport instanceof UsbHostTransport);
        // Plays the phone over the accessory's streams: frames the car writes arrive on fromCar,
        // and the phone's frames go out through toCar.
        Phone phone = new Phone(link.fromCar(), link.toCar());
        phone.send(CONTROL_CHANNEL, ShadowGalReceiver.AUDIO_FOCUS_REQUEST,
                intBody(GalReceiver.AUDIO_FOCUS_GAIN));
        // An answer on the control channel proves that the session reads and writes over the USB
        // link end to end.
        phone.await(CONTROL_CHANNEL, ShadowGalReceiver.AUDIO_FOCUS_STATE);
        // Closing the phone's side ends the link, so the session's threads stop before teardown.
        link.toCar().close();
    }

    @Test
    public void unplugReportedBeforeTheLinkEndsEndsTheSession() throws Exception {
        UsbDevice device = plugIn();
        // Copy-on-write list, because the local broadcast may be added on a different thread from
        // the one the polling reads on.
        List<Intent> ended = new java.util.concurrent.CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended.add(intent);
            }
        }, new IntentFilter("usb-disconnect"));

        // the system reports the unplug; then the phone's link ends
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        // The detach broadcast alone must clear the session, before the link itself has ended.
        idleUntil(() -> fragment.galIntegration == null);
        // Ending the link after the detach must still produce the "usb-disconnect" local broadcast
        // that the receiver collects.
        UsbAccessoryPhone.last.toCar().close();
        idleUntil(() -> !ended.isEmpty());
    }

    @Test
    public void usbPermissionAnswerReachesTheScannerAndStartsTheSession() throws Exception {
        UsbDevice device = accessoryModePhone();
        UsbManager usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // Registered without permission (false), so the attach alone must not start a session; the
        // null check below proves this.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        toolkit.modules[0].update(1, new int[] {1}, null, null);
        ShadowLooper.idleMainLooper();
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertNull(fragment.galIntegration);

        // the user allows the app to use the phone
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        // The permission result is broadcast with the sink's own action string, carrying the
        // device and the granted flag, the way the system answers a permission request.
        activity.sendBroadcast(new Intent(
                "com.google.android.projection.sink.transport.usb.ACTION_USB_DEVICE_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Same polling as idleUntil but without the final assert; the transport check below fails
        // if no session started.
        for (int i = 0; i < 300 && fragment.galIntegration == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(fragment.transport instanceof UsbHostTransport);
        UsbAccessoryPhone.last.toCar().close();
    }

    @Test
    public void bluetoothPhoneIsTakenOverRfcommOntoTheTcpSession() throws Exception {
        // The explorer's adapter is a private field, read by reflection so that its shadow can be
        // switched on and asked for a remote device.
        BluetoothAdapter adapter = ReflectionHelpers.getField(
                AutoController.instance.bluetoothExplorer, "mBluetoothAdapter");
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Gives the app an access point configuration, so that the car's AP can come up during the
        // handshake.
        ShadowSoftApWifiManager.giveApConfiguration(activity, "CarLink-AP", "carlink-ap");
        // the toolkit reports the car powered and Bluetooth on: the explorer listens for RFCOMM
        toolkit.modules[0].update(1, new int[] {1}, null, null);
        toolkit.modules[2].update(31, new int[] {1}, null, null);
        ShadowLooper.idleMainLooper();
        // Started explicitly; only after this does the explorer's private server socket exist for
        // the shadow to connect a device to.
        AutoController.instance.startRfcommServer();
        BluetoothServerSocket server = ReflectionHelpers.getField(
                AutoController.instance.bluetoothExplorer, "mServerSocket");
        // deviceConnected hands back the car's end of the RFCOMM socket; through the shadow, the
        // car's writes appear on the output sink and the input feeder supplies what the car reads.
        BluetoothSocket rfcomm = ((ShadowBluetoothServerSocket) Shadow.extract(server))
                .deviceConnected(device);
        ShadowBluetoothSocket link = Shadow.extract(rfcomm);
        DataInputStream fromCar = new DataInputStream(link.getOutputStreamSink());

        // the version request (4) answered completes the handshake; the car's AP comes up and it
        // asks the phone to join it (start request, 1) with the address the phone dials
        assertEquals(4, readRfcomm(fromCar).getShort(0));
        // Answers the version request with type 5 and a success status, which completes the
        // handshake.
        writeRfcomm(link.getInputStreamFeeder(), 5, WifiDiscoveryProtos.WifiVersionResponse
                .newBuilder().setVersionStatus(WifiDiscoveryProtos.MessageStatus.STATUS_SUCCESS)
                .build().toByteArray());
        ByteBuffer start = readRfcomm(fromCar);
        // Other message types may come before the start request; up to five more frames are
        // skipped while waiting for type 1.
        for (int i = 0; start.getShort(0) != 1 && i < 5; i++) {
            start = readRfcomm(fromCar);
        }
        assertEquals(1, start.getShort(0));
        WifiDiscoveryProtos.WifiStartRequest request = WifiDiscoveryProtos.WifiStartRequest.parseFrom(
                java.util.Arrays.copyOfRange(start.array(), 2, start.capacity()));
        assertTrue(activity.getSystemService(WifiManager.class).isWifiApEnabled());

        // Dialing the address and port from the start request is what makes the car's TCP server
        // accept and start the session.
        socket = new Socket(request.getIpAddress(), request.getPort());
        awaitUntil(() -> fragment.galIntegration != null);
        assertTrue(fragment.transport instanceof TcpTransport);
        assertEquals(2, AutoController.instance.launchMode);
    }

    @Test
    public void sessionReportsTheSimulatedRouteAndTheGeneratedSensors() throws Exception {
        Settings settings = new Settings(activity);
        settings.writeKeyValue(Settings.LOCATION_SOURCE, Settings.GPS_SIMULATION);
        settings.writeKeyValue(Settings.GENERATE_MISSING_SENSORS, true);
        settings.writeKeyValue(Settings.SIMULATION_START, "48.1,11.5");
        settings.writeKeyValue(Settings.SIMULATION_FINISH, "48.2,11.6");
        WebRouteService web = WebRouteService.start();
        try {
            // Opens the car's TCP server as the wireless start does, instead of going through
            // Bluetooth.
            AutoController.instance.transportFactory.open(null, AutoController.instance);
            // The server opens asynchronously, so connect retries until it accepts.
            socket = AutoSessionTest.connect(port);
            Phone phone = new Phone(socket.getInputStream(), socket.getOutputStream());
            awaitUntil(() -> fragment.galIntegration != null);
            List<Location> reported = new CopyOnWriteArrayList<>();
            fragment.sensorManager.registerLocationListener(reported::add);

            // simulated location, satellites and driving status; generated speed, RPM, fuel, gear
            assertTrue(fragment.sensorManager.getSupportedSensors().containsAll(List.of(1, 21, 13, 3, 4, 6, 8)));
            // the route's fixes come on the simulator's 1 s ticks, the generated values on 1-2 s ones
            for (int i = 0; i < 100 && (i < 30 || !reported.stream().anyMatch(Objects::nonNull)); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            // The first fix lies at the route's start, 48.1, within 0.01 degrees.
            assertEquals(48.1, reported.stream().filter(Objects::nonNull).findFirst().get().getLatitude(), 0.01);
            // Only the first RPM frame is read, and its int body must stay below the bound.
            assertTrue(phone.await(AutoSessionTest.SENSORS, SensorSource.SENSOR_TYPE_RPM).body.getInt() < 8_500_000);
            // the simulator's satellites: 6 in use
            assertEquals(6, phone.await(AutoSessionTest.SENSORS, SensorSource.SENSOR_TYPE_GPS_SATELLITE_DATA).body.getInt());
        } finally {
            web.stop();
        }
    }

    private static UsbDevice accessoryModePhone() {
        // Endpoint address 0x81 has the USB direction bit set, so it is the bulk IN endpoint; 0x01
        // is the bulk OUT one. Both have 512-byte packets.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        // A single vendor-specific interface (class, subclass and protocol 0xff) carrying both
        // bulk endpoints, inside the device's only configuration.
        UsbInterface accessory = new UsbInterface(0, 0, "accessory", 0xff, 0xff, 0);
        accessory.setEndpoints(new UsbEndpoint[] {in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(new UsbInterface[] {accessory});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x18d1, 0x2d00, 0, 0, 0, "phone",
                "phone", "1.0", new UsbConfiguration[] {configuration}, "serial", false, false,
                false, false, false).build(new IUsbSerialReader.Stub() {
                    // The serial reader answers with the same serial that the builder was given.
                    @Override
                    public String getSerial(String packageName) {
                        return "serial";
                    }
                });
    }

    /**
     * An RFCOMM frame is a 2-byte length, a 2-byte type and a body of that length. The buffer
     * keeps the type at offset 0 and the body from offset 2. For example, header 00 0A 00 04
     * yields a 12-byte buffer with getShort(0) equal to 4.
     */
    private static ByteBuffer readRfcomm(DataInputStream in) throws Exception {
        int length = in.readUnsignedShort();
        ByteBuffer message = ByteBuffer.allocate(2 + length).putShort(in.readShort());
        // readFully blocks until the whole body has arrived, so a frame is never returned half
        // read.
        in.readFully(message.array(), 2, length);
        return message;
    }

    /**
     * Writes the same layout that readRfcomm reads: a 6-byte body of type 5 becomes 10 bytes
     * starting 00 06 00 05. The length is cast to short, so bodies must stay under 32768 bytes.
     */
    private static void writeRfcomm(OutputStream out, int type, byte[] body) throws Exception {
        out.write(ByteBuffer.allocate(4 + body.length).putShort((short) body.length)
                .putShort((short) type).put(body).array());
        out.flush();
    }
}
