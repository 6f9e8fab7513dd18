/*
 * Drives RfCommConnection and BluetoothExplorer through the wireless discovery handshake over
 * Robolectric's shadow RFCOMM sockets. The test plays the phone: it writes into the socket's input
 * feeder and reads the head unit's output from the socket's sink. Each frame is a 2-byte payload
 * length, a 2-byte message type and a protobuf payload. The head unit first sends a version
 * request (type 4) and waits for a version response (type 5). Only after that do info requests
 * (2→3) and start requests and responses (1 and 7, in either direction) follow. Setup stores Wi-Fi
 * credentials in Settings and the host's address and MAC in system properties, and the tests
 * expect both back in the replies.
 */
package com.google.android.projection.sink.embedded.bluetooth;

import static com.valdetra.carlink.StartedService.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import com.google.android.projection.proto.WifiDiscoveryProtos.MessageStatus;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiInfoResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiStartRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiStartResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiVersionRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiVersionResponse;
import com.google.android.projection.sink.embedded.service.DeviceLifecycleTracker;
import com.google.android.projection.sink.embedded.transport.net.WiFiHostInfoLocator;
import com.google.android.projection.sink.settings.Settings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import radio.RadioTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The wireless handshake with a phone over RFCOMM, the phone played by the test. */
@RunWith(RadioTestRunner.class)
public class RfCommConnectionTest {
    /**
     * Values the head unit is expected to report back in its info and start messages.
     */
    private static final String HOST_IP = "192.0.2.10";
    private static final String HOST_BSSID = "02:11:22:33:44:55";

    private RfCommConnection connection;
    private OutputStream toHeadUnit;
    private InputStream fromHeadUnit;

    @Before
    public void connectPhone() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(context);
        settings.writeKeyValue(Settings.CAR_WIFI_SSID, "CarAP");
        settings.writeKeyValue(Settings.CAR_WIFI_PASSWORD, "secret123");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The shadow server socket's deviceConnected yields a socket already connected to the
        // phone device, with no radio involved.
        BluetoothSocket socket = ((ShadowBluetoothServerSocket) Shadow.extract(
                adapter.listenUsingRfcommWithServiceRecord("test", UUID.randomUUID())))
                .deviceConnected(phone);
        ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
        // The feeder is what the head unit reads, so the phone writes into it. The sink collects
        // what the head unit writes.
        toHeadUnit = shadowSocket.getInputStreamFeeder();
        fromHeadUnit = shadowSocket.getOutputStreamSink();

        // The radio's wlan0 (stand-in) with the AP's address and MAC
        System.setProperty("radio.wlan.address", HOST_IP);
        System.setProperty("radio.wlan.mac", HOST_BSSID);
        // The locator is built after the properties are set. The expected BSSID and IP come back
        // in its answers.
        WiFiHostInfoLocator locator = new WiFiHostInfoLocator(settings,
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        // Projection launches complete immediately, and connect and disconnect reports are ignored
        // in these tests.
        DeviceLifecycleTracker tracker = new DeviceLifecycleTracker() {
            @Override
            public ListenableFuture<Void> launchProjection(BluetoothDevice device) {
                return Futures.immediateVoidFuture();
            }

            @Override
            public void onConnectedTo(BluetoothDevice device) {
            }

            @Override
            public void onDisconnectedFrom(BluetoothDevice device) {
            }
        };
        // The handshake runs on the cached pool while the test thread plays the phone. The
        // decorator gives the ListenableFutures the tests wait on.
        connection = new RfCommConnection(
                MoreExecutors.listeningDecorator(Executors.newCachedThreadPool()), tracker,
                locator, settings, socket);
    }

    /**
     * System properties are JVM-wide, so they are cleared to keep them out of other tests.
     */
    @After
    public void forgetWlan() {
        System.clearProperty("radio.wlan.address");
        System.clearProperty("radio.wlan.mac");
    }

    /**
     * Fields are big-endian, as ByteBuffer defaults to. For example, an empty type-2 request is
     * the four bytes 00 00 00 02.
     */
    private void send(int type, byte[] payload) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(4 + payload.length);
        frame.putShort((short) payload.length).putShort((short) type).put(payload);
        toHeadUnit.write(frame.array());
        toHeadUnit.flush();
    }

    /** Reads one frame from the head unit, waiting at most 5 s; returns its payload. */
    private byte[] receive(int expectedType) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 5 ms until the whole 4-byte header is available. fail throws, which ends the
        // loop after 5 s.
        while (fromHeadUnit.available() < 4) {
            if (System.currentTimeMillis() > deadline) {
                fail("no message of type " + expectedType);
            }
            Thread.sleep(5);
        }
        // DataInputStream reads no further than asked, so bytes of any following frame stay in the
        // sink for the next call. readFully waits for the rest of the payload.
        DataInputStream in = new DataInputStream(fromHeadUnit);
        byte[] payload = new byte[in.readShort()];
        assertEquals(expectedType, in.readShort());
        in.readFully(payload);
        return payload;
    }

    @Test
    public void answersInfoAndStartRequestsAfterTheVersionHandshake() throws Exception {
        // The outer future completes after the version handshake. The inner one stands for the
        // live link and stays pending.
        ListenableFuture<ListenableFuture<?>> started = connection.start();
        // The head unit announces version 4.3.
        WifiVersionRequest versionRequest = WifiVersionRequest.parseFrom(receive(4));
        assertEquals(4, versionRequest.getMajorVersion());
        assertEquals(3, versionRequest.getMinorVersion());

        send(5, WifiVersionResponse.newBuilder().setVersionStatus(MessageStatus.STATUS_SUCCESS)
                .build().toByteArray());
        // After a successful version response, the outer future is done within 5 s, while the link
        // future is still open.
        ListenableFuture<?> link = started.get(5, TimeUnit.SECONDS);
        assertFalse(link.isDone());

        // An empty type-2 request gets the SSID and password from Settings and the BSSID from the
        // wlan MAC property.
        send(2, new byte[0]);
        WifiInfoResponse info = WifiInfoResponse.parseFrom(receive(3));
        assertEquals("CarAP", info.getWifiSsid());
        assertEquals(HOST_BSSID, info.getWifiBssid());
        assertEquals("secret123", info.getWifiPassword());

        // A phone-initiated start request gets a successful response with the host IP and port
        // 3333.
        send(1, new byte[0]);
        WifiStartResponse start = WifiStartResponse.parseFrom(receive(7));
        assertEquals(MessageStatus.STATUS_SUCCESS, start.getStatus());
        assertEquals(HOST_IP, start.getIpAddress());
        assertEquals(3333, start.getPort());
    }

    @Test
    public void aRejectedVersionFailsTheConnection() throws Exception {
        ListenableFuture<ListenableFuture<?>> started = connection.start();
        receive(4);
        // A version response with any status other than success in this test fails the outer
        // future with a RemoteException cause.
        send(5, WifiVersionResponse.newBuilder()
                .setVersionStatus(MessageStatus.STATUS_PROJECTION_ALREADY_STARTED).build().toByteArray());
        try {
            started.get(5, TimeUnit.SECONDS);
            fail("version rejected");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof RemoteException);
        }
    }

    @Test
    public void oneStartRequestAtATimeAndARejectionFailsIt() throws Exception {
        connection.start();
        receive(4);
        send(5, WifiVersionResponse.newBuilder().setVersionStatus(MessageStatus.STATUS_SUCCESS)
                .build().toByteArray());

        // The head unit's own start request returns a pending future. A second call while it is
        // pending throws IllegalStateException.
        ListenableFuture<Void> projection = connection.sendStartRequestMessage();
        WifiStartRequest request = WifiStartRequest.parseFrom(receive(1));
        assertEquals(HOST_IP, request.getIpAddress());
        assertEquals(3333, request.getPort());
        assertThrows(IllegalStateException.class, () -> connection.sendStartRequestMessage());

        // A rejecting start response fails that future with a RemoteException cause.
        send(7, WifiStartResponse.newBuilder()
                .setStatus(MessageStatus.STATUS_PROJECTION_ALREADY_STARTED).build().toByteArray());
        try {
            projection.get(5, TimeUnit.SECONDS);
            fail("start rejected");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof RemoteException);
        }
    }

    @Test
    public void theExplorerAcceptsAPhoneAndReportsItConnectedAfterTheVersionHandshake() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        List<BluetoothDevice> connected = new CopyOnWriteArrayList<>();
        BluetoothExplorer explorer = new BluetoothExplorer(context, new Settings(context),
                new DeviceLifecycleTracker() {
                    @Override
                    public ListenableFuture<Void> launchProjection(BluetoothDevice device) {
                        return Futures.immediateVoidFuture();
                    }

                    @Override
                    public void onConnectedTo(BluetoothDevice device) {
                        connected.add(device);
                    }

                    @Override
                    public void onDisconnectedFrom(BluetoothDevice device) {
                    }
                });
        // The adapter is enabled and the explorer enabled before the RFCOMM server starts, so
        // mServerSocket exists to be read by reflection.
        explorer.setEnable(true);
        explorer.startRfcommServer();
        BluetoothServerSocket server = ReflectionHelpers.getField(explorer, "mServerSocket");
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:66");
        ShadowBluetoothSocket socket = Shadow.extract(
                ((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(phone));
        toHeadUnit = socket.getInputStreamFeeder();
        fromHeadUnit = socket.getOutputStreamSink();

        // After the version request, the phone is not yet reported as connected. onConnectedTo
        // comes only after the success response, and it does so asynchronously, hence awaitUntil.
        receive(4);
        assertTrue(connected.isEmpty());
        send(5, WifiVersionResponse.newBuilder().setVersionStatus(MessageStatus.STATUS_SUCCESS)
                .build().toByteArray());
        awaitUntil(() -> !connected.isEmpty());
        assertEquals(List.of(phone), connected);
        // supportWireless answers by Bluetooth address: true for the accepted phone and false for
        // one never seen.
        assertTrue(explorer.supportWireless("00:11:22:33:44:66"));
        assertFalse(explorer.supportWireless("00:11:22:33:44:77"));

        // a phone whose version is refused does not stay among the connected devices
        BluetoothDevice refused = adapter.getRemoteDevice("00:11:22:33:44:77");
        // The second phone connects on the same server socket, and the test switches its streams
        // to that socket.
        socket = Shadow.extract(((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(refused));
        toHeadUnit = socket.getInputStreamFeeder();
        fromHeadUnit = socket.getOutputStreamSink();
        receive(4);
        // While its handshake is pending, the second address counts as supported. After the
        // rejection, it is removed.
        awaitUntil(() -> explorer.supportWireless("00:11:22:33:44:77"));
        send(5, WifiVersionResponse.newBuilder()
                .setVersionStatus(MessageStatus.STATUS_PROJECTION_ALREADY_STARTED).build().toByteArray());
        awaitUntil(() -> !explorer.supportWireless("00:11:22:33:44:77"));
        // Stops the explorer and its server started above.
        explorer.teardown();
    }
}
