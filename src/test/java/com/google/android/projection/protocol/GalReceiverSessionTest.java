/*
 * Runs a GalReceiver session over a loopback TCP socket. Setup opens a TransportFactory on an
 * ephemeral-port ServerSocket and connects a plain Socket as the phone. It then waits for the
 * accepted Transport and starts the receiver with a VideoSink registered on service 15. The phone
 * writes frames built by ShadowGalReceiver.frame and reads the receiver's replies with readFrame.
 * Listener callbacks run off the test thread and become strings on a blocking queue, which each
 * test reads in order through next().
 */
package com.google.android.projection.protocol;

import static com.google.android.projection.receiverlib.ShadowGalReceiver.frame;
import static com.google.android.projection.receiverlib.ShadowGalReceiver.intBody;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.receiverlib.ShadowGalReceiver;
import com.google.android.projection.receiverlib.ShadowVideoSink;
import com.google.android.projection.transport.TransportFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A projection session over a real TCP transport on the loopback address, with the phone played
 * through the native receiver library's stand-in (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class GalReceiverSessionTest {
    private static final int VIDEO_SERVICE_ID = 15;

    /**
     * Filled from the session's threads. next() returns null after 5 s, so a missing event fails
     * the equality check instead of hanging the test.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Passes the accepted Transport from the factory's callback to the setup thread.
     */
    private final BlockingQueue<Transport> transports = new LinkedBlockingQueue<>();
    private HandlerThread handlerThread;
    private ServerSocket serverSocket;
    private TransportFactory transportFactory;
    private Socket phone;
    private GalReceiver galReceiver;
    private VideoSink videoSink;

    @Before
    public void startSession() throws Exception {
        handlerThread = new HandlerThread("session");
        handlerThread.start();
        // Port 0 lets the system pick a free port, and the phone later reads it back with
        // getLocalPort. A backlog of 1 covers the single phone connection.
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        transportFactory = TransportFactory.builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setServerSocketProvider(() -> serverSocket)
                .build();
        // The accepted Transport arrives through this callback. An accept failure is recorded as
        // an event instead.
        transportFactory.open(null, new TransportFactory.Callback() {
            @Override
            public void onConnected(Transport transport) {
                transports.add(transport);
            }

            @Override
            public void onDisconnected() {
                events.add("accept failed");
            }
        });
        // The phone connects only after open, and setup then waits up to 5 s for the resulting
        // Transport.
        phone = new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort());
        Transport transport = transports.poll(5, TimeUnit.SECONDS);

        // The Handler ties session work to handlerThread, which is why results cross back to the
        // test through the queue.
        galReceiver = new GalReceiver(new AppListener(), type -> { },
                (icon, address) -> { }, null, new Handler(handlerThread.getLooper()),
                new GalReceiver.CarInfo("make", "model", "2026", "id", GalReceiver.DRIVER_SIDE_LEFT,
                        "hu make", "hu model", "build", "1.0", false, 0, "car"),
                "client", "server", "authority");
        videoSink = new VideoSink(new VideoListener(), false, 0);
        // The sink is registered, and the registration asserted to succeed, before the session
        // starts on the transport.
        assertTrue(galReceiver.registerCarService(VIDEO_SERVICE_ID, videoSink));
        galReceiver.start(transport);
    }

    @After
    public void tearDown() throws Exception {
        // Closing the phone first ends the link. Then the receiver, the factory and the server
        // socket are released. quitSafely still lets already-due messages on the session thread
        // run.
        phone.close();
        galReceiver.stop(Transport.StopReason.HU_BYEBYE);
        galReceiver.destroy();
        transportFactory.shutdown();
        serverSocket.close();
        handlerThread.quitSafely();
    }

    /** The phone's video reaches the sink's listener and its acks reach the phone. */
    @Test
    public void registeredVideoSinkGetsThePhonesVideoAndAcksItsFrames() throws Exception {
        OutputStream out = phone.getOutputStream();
        // Three frames go to the video service. The first is the resolution as an int body and the
        // second is the codec config bytes. The third is a data body of a 4-byte session id 7, an
        // 8-byte value 99 and 5 ASCII bytes, so 4+8+5 = 17 bytes are allocated.
        out.write(frame(VIDEO_SERVICE_ID, ShadowVideoSink.VIDEO_CONFIG,
                intBody(Protos.VideoCodecResolutionType.VIDEO_1280x720.getNumber())));
        out.write(frame(VIDEO_SERVICE_ID, ShadowVideoSink.CODEC_CONFIG, bytes("sps")));
        out.write(frame(VIDEO_SERVICE_ID, ShadowVideoSink.VIDEO_DATA,
                ByteBuffer.allocate(17).putInt(7).putLong(99L).put(bytes("frame")).array()));

        // Events come back in the order the frames were written. The frame event holds session id
        // 7 and only the trailing text, not the 8-byte value.
        assertEquals("video config 1280x720 VIDEO_1280x720", next());
        assertEquals("codec config sps", next());
        assertEquals("frame 7 frame", next());

        // Acknowledging session 7 with count 1 makes the sink send a VIDEO_ACK whose body is int 7
        // followed by int 1. readFrame blocks on the phone's stream until it arrives.
        videoSink.ackFrames(7, 1);
        ShadowGalReceiver.Frame ack = ShadowGalReceiver.readFrame(phone.getInputStream());
        assertEquals(ShadowVideoSink.VIDEO_ACK, ack.type);
        assertEquals(7, ack.body.getInt());
        assertEquals(1, ack.body.getInt());
    }

    @Test
    public void transportClosedMidSessionStopsItWithConnectionError() throws Exception {
        // Losing the transport without a byebye is reported through onDisconnected as
        // CONNECTION_ERROR.
        phone.close();

        assertEquals("disconnected CONNECTION_ERROR", next());
    }

    @Test
    public void pingTimeoutStopsTheSessionAndOtherErrorsGoToTheListener() throws Exception {
        OutputStream out = phone.getOutputStream();
        // An unrecoverable error other than ping timeout only reaches onUnrecoverableError, and
        // the session keeps reading, so the second frame is still handled.
        out.write(frame(ShadowGalReceiver.CONTROL_CHANNEL, ShadowGalReceiver.UNRECOVERABLE_ERROR,
                intBody(Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber())));
        assertEquals("error STATUS_INVALID_INPUT", next());

        // A ping timeout is reported as a disconnect with PING_TIMEOUT. Because next() takes the
        // next queued string, no "error" event may come before it.
        out.write(frame(ShadowGalReceiver.CONTROL_CHANNEL, ShadowGalReceiver.UNRECOVERABLE_ERROR,
                intBody(Protos.MessageStatus.STATUS_PING_TIMEOUT.getNumber())));
        assertEquals("disconnected PING_TIMEOUT", next());
    }

    private String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    /**
     * US-ASCII matches the decoding done by the video listener.
     */
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Records only disconnects and unrecoverable errors. The other callbacks are ignored.
     */
    private class AppListener implements GalReceiver.AppMessageListener {
        @Override
        public void onDisconnected(Transport.StopReason reason) {
            events.add("disconnected " + reason);
        }

        @Override
        public void onNavigationFocusRequest(int focusType) {
        }

        @Override
        public void onBatteryStatusNotification(int level, int minutes, boolean charging) {
        }

        @Override
        public void onUnrecoverableError(Protos.MessageStatus status) {
            events.add("error " + status);
        }

        @Override
        public void onVoiceSessionNotification(int sessionStatus) {
        }

        @Override
        public void onPoorWirelessNetworkConnectivity() {
        }
    }

    private class VideoListener extends VideoSink.ProjectionListener {
        @Override
        public void onCodecSetup(int codecType) {
        }

        @Override
        public void onCodecConfig(byte[] config) {
            events.add("codec config " + new String(config, StandardCharsets.US_ASCII));
        }

        @Override
        public void onProjectionUpdate(VideoFrame frame) {
            // Records the frame's session id and its payload text up to the buffer's limit.
            events.add("frame " + frame.sessionId + " " + new String(frame.data.array(), 0,
                    frame.data.limit(), StandardCharsets.US_ASCII));
        }

        @Override
        public void onSourceVideoConfigChanged(int width, int height,
                                               Protos.VideoConfiguration configuration) {
            // Records the size and the codec resolution, so VIDEO_1280x720 shows up as "1280x720
            // VIDEO_1280x720".
            events.add("video config " + width + "x" + height + " "
                    + configuration.getCodecResolution());
        }

        @Override
        public void onVideoFocusRequest(int focusMode, int reason) {
        }

        @Override
        public void onVideoFocusModeChange(int focusMode, int unsolicited) {
        }
    }
}
