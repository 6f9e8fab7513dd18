/*
 * Runs the head unit's side of a wireless projection handshake over one Bluetooth RFCOMM link,
 * backed by either a BluetoothSocket or an ExtBluetooth. Every message is a 4-byte header (payload
 * length, then type, both 16-bit big-endian) followed by the payload, which is a protobuf. start()
 * opens the streams, starts a self-rearming read loop and sends a version request. The phone's
 * replies come back through handleMessage on the executor. Three futures carry the state across
 * threads: one for initialization, one for a pending start request, and one for the connection's
 * later failure. A main-looper Handler resends the start request on a timer until the phone
 * reports progress or the timer is removed.
 */
package com.google.android.projection.sink.embedded.bluetooth;

import static com.google.common.util.concurrent.MoreExecutors.directExecutor;

import android.app.SharedHelpers;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.projection.proto.WifiDiscoveryProtos.MessageStatus;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiChannelType;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiConnectStatus;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiInfoResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiMessageType;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiStartRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiStartResponse;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiVersionRequest;
import com.google.android.projection.proto.WifiDiscoveryProtos.WifiVersionResponse;
import com.google.android.projection.sink.embedded.AndroidAutoHeadunitLog;
import com.google.android.projection.sink.embedded.service.DeviceLifecycleTracker;
import com.google.android.projection.sink.embedded.transport.net.WiFiHostInfoLocator;
import com.google.android.projection.sink.settings.Settings;
import com.google.android.projection.sink.ui.AutoWirelessListener;
import com.google.android.projection.sink.ui.AutoWirelessListener.IAutoWirelessListener;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.SettableFuture;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

public class RfCommConnection {
    /**
     * Inner class, so it shares the outer socket, ExtBluetooth, executor and callbacks. A new
     * instance is created only by start(), after the previous reader has stopped.
     */
    public class BluetoothConnection {
        private final InputStream mInputStream;
        private final OutputStream mOutputStream;
        /**
         * Set once a read fails. start() checks this to decide whether to build a fresh
         * connection.
         */
        private volatile boolean mReaderStopped;

        /**
         * Picks the BluetoothSocket streams when a socket was given, and otherwise the
         * ExtBluetooth streams. SneakyThrows lets an IOException from getting a stream escape
         * unchecked.
         */
        @SneakyThrows
        public BluetoothConnection() {
            if (mBluetoothSocket != null) {
                mInputStream = mBluetoothSocket.getInputStream();
                mOutputStream = mBluetoothSocket.getOutputStream();
            } else {
                mInputStream = mExtBt.getInputStream();
                mOutputStream = mExtBt.getOutputStream();
            }
        }

        /**
         * Blocks until exactly size bytes have arrived, because a single read may return fewer. A
         * size of 0 returns an empty buffer at once.
         */
        private ByteBuffer readBytes(int size) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(size);
            while (buffer.hasRemaining()) {
                final int payloadBytesRead =
                        mInputStream.read(buffer.array(), buffer.position(), buffer.remaining());
                // End of stream before the buffer is full becomes an EOFException, which makes the
                // read future fail and ends the read loop.
                if (payloadBytesRead == -1) {
                    Log.d(TAG, "Read EOF for RFCOMM to " + getDevice());
                    throw new EOFException();
                }

                buffer.position(buffer.position() + payloadBytesRead);
            }

            // The buffer is rewound so callers read from index 0. Both callers use absolute gets
            // or copy the whole buffer.
            buffer.position(0);

            return buffer;
        }

        private ByteBuffer readHeader() throws IOException {
            return readBytes(HEADER_SIZE);
        }

        private ByteBuffer readPayload(ByteBuffer header) throws IOException{
            // getShort is signed, so a length field above 32767 comes out negative, and allocate
            // then throws IllegalArgumentException. This fails the read just as an IOException
            // would.
            int payloadSize = header.getShort(0);
            ByteBuffer payload = readBytes(payloadSize);
            return payload;
        }

        private Pair<ByteBuffer, ByteBuffer> readHeaderAndPayload() throws IOException {
            ByteBuffer header = readHeader();
            ByteBuffer payload = readPayload(header);

            return Pair.create(header, payload);
        }

        /**
         * Static entry point used by DispatchCallable selector 0. It reads exactly one framed
         * message.
         */
        public static Pair<ByteBuffer, ByteBuffer> readMessageFrom(BluetoothConnection connection) throws IOException {
            return connection.readHeaderAndPayload();
        }

        /**
         * The blocking read runs on the executor, so the calling thread is never held waiting for
         * data.
         */
        private ListenableFuture<Pair<ByteBuffer, ByteBuffer>> readMessage() {
            return mExecutorService.submit((Callable<Pair<ByteBuffer, ByteBuffer>>) () -> readHeaderAndPayload());
        }

        /**
         * At most one read is outstanding at a time. Each successful read hands the message off
         * and only then queues the next read, so messages are dispatched in arrival order.
         */
        public void startReadingMessages() {
            Futures.addCallback(
                    readMessage(),
                    new FutureCallback<Pair<ByteBuffer, ByteBuffer>>() {
                        @Override
                        public void onFailure(Throwable t) {
                            Log.d(TAG, "Error reading over Bluetooth", t);
                            // Marking the reader stopped before reporting the failure means a
                            // later start() will open new streams instead of reusing this
                            // connection.
                            mReaderStopped = true;
                            raiseConnectionFailure(t);
                        }

                        @Override
                        public void onSuccess(Pair<ByteBuffer, ByteBuffer> messagePair) {
                            handleMessage(messagePair.first, messagePair.second);
                            // handleMessage only submits a task, so this re-arm happens promptly
                            // on the read-completion thread.
                            startReadingMessages();
                        }
                    },
                    directExecutor());
        }

        /**
         * Write failures are reported through raiseConnectionFailure and then rethrown unchecked
         * via SneakyThrows. That is why the callers can still catch IOException.
         */
        @SneakyThrows
        public void write(byte[] array) {
            try {
                mOutputStream.write(array);
            } catch (IOException e) {
                Log.d(TAG, "Couldn't write over Bluetooth", e);
                raiseConnectionFailure(e);
                throw e;
            }
        }
    }

    private static final int LENGTH_SIZE = 2;

    private static final int TYPE_SIZE = 2;

    /**
     * Example: a 10-byte payload of type 3 gives a 14-byte frame that starts 00 0A 00 03. The
     * length field counts the payload only.
     */
    @VisibleForTesting static final int HEADER_SIZE = LENGTH_SIZE + TYPE_SIZE;

    private static final String TAG = AndroidAutoHeadunitLog.getTag("RfCommConnection");

    /**
     * A fixed dual-band version request serialized once. sendVersionRequestMessage builds its own
     * request from the settings instead.
     */
    private static final byte[] VERSION_REQUEST_MESSAGE =
            WifiVersionRequest.newBuilder()
                    .setMajorVersion(4)
                    .setMinorVersion(3)
                    .setSupportedWifiChannelType(WifiChannelType.CHANNELS_DUAL_BAND)
                    .addSupportedWifiChannels(0)
                    .build()
                    .toByteArray();

    private final DeviceLifecycleTracker mDeviceLifecycleTracker;
    private final ListeningExecutorService mExecutorService;
    private final WiFiHostInfoLocator mHostInfoLocator;
    private final BluetoothSocket mBluetoothSocket;
    private final Settings mSettings;
    private final int mWifiSecurityType;
    private final int mPort;

    /**
     * Handed to the caller as the result of the initialization future. In this class it is
     * completed only by raiseConnectionFailure, with an exception, so it signals that an
     * established link broke.
     */
    private final SettableFuture<?> mConnectionFuture = SettableFuture.create();
    /**
     * Null until start() installs a future. It completes either with mConnectionFuture on a
     * version response or with an error. reset() clears it so start() can run again.
     */
    private final AtomicReference<SettableFuture<ListenableFuture<?>>> mConnectionInitializationFuture =
            new AtomicReference<>();
    /**
     * Non-null while a start request is waiting for the phone's start response. The
     * compare-and-set in sendStartRequestMessage allows only one such request at a time.
     */
    private final AtomicReference<SettableFuture<Void>> mStartProjectionFuture =
            new AtomicReference<>();

    /**
     * Volatile because it is replaced in start() but read from executor threads by sendMessage.
     */
    private volatile BluetoothConnection mBluetoothConnection;

    private ExtBluetooth mExtBt;
    /**
     * Bound to the main looper, so wifiStartRequest always runs on the main thread.
     */
    private Handler mHandler;

    /**
     * Socket-backed variant. The TCP port and Wi-Fi security type are read from settings once,
     * here.
     */
    public RfCommConnection(
            ListeningExecutorService executorService,
            DeviceLifecycleTracker deviceLifecycleTracker,
            WiFiHostInfoLocator hostInfoLocator,
            Settings settings,
            BluetoothSocket bluetoothSocket) {
        mExecutorService = executorService;
        mDeviceLifecycleTracker = deviceLifecycleTracker;
        mHostInfoLocator = hostInfoLocator;
        mSettings = settings;
        mPort = mSettings.getListenTcpPort();
        mWifiSecurityType = mSettings.getCarWifiSecurity();
        mBluetoothSocket = bluetoothSocket;
        mExtBt = null;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * ExtBluetooth-backed variant. With no socket, BluetoothConnection and getDevice fall back to
     * extBt.
     */
    public RfCommConnection(
            ListeningExecutorService executorService,
            DeviceLifecycleTracker deviceLifecycleTracker,
            WiFiHostInfoLocator hostInfoLocator,
            Settings settings,
            ExtBluetooth extBt) {
        mExecutorService = executorService;
        mDeviceLifecycleTracker = deviceLifecycleTracker;
        mHostInfoLocator = hostInfoLocator;
        mSettings = settings;
        mPort = mSettings.getListenTcpPort();
        mWifiSecurityType = mSettings.getCarWifiSecurity();
        mBluetoothSocket = null;
        mExtBt = extBt;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * On STATUS_SUCCESS the scheduled start-request resend is cancelled. The listener gets the
     * status enum's name in every parsed case. A payload that does not parse is only logged.
     */
    private void handleConnectStatus(ByteBuffer buffer) {
        try {
            WifiConnectStatus connectionStatus =
                    WifiConnectStatus.parseFrom(ByteString.copyFrom(buffer));
            Log.i(TAG, "MD sent connection status " + connectionStatus.getConnectStatus());
            if(connectionStatus.getConnectStatus() == MessageStatus.STATUS_SUCCESS){
                removeWifiStartRequest();
            }
            IAutoWirelessListener autoWirelessListener = AutoWirelessListener.instance.getListener();
            if(autoWirelessListener != null){
                autoWirelessListener.onHandleConnectStatus(connectionStatus.getConnectStatus().name());
            }
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "Unable to parse connection status: " + e);
        }
    }

    /**
     * Parsing and replies run as a task on the executor, away from the read-completion thread.
     * Exceptions from any handler, including unchecked write failures, end up in the onFailure log
     * below.
     */
    private void handleMessage(ByteBuffer header, ByteBuffer buffer) {
        Futures.addCallback(mExecutorService.submit((Runnable) () -> {
            // The type is the second short of the header, at byte offset 2, just after the length
            // field.
            short messageType = header.getShort(LENGTH_SIZE);

            // Any type numbered below the ping request means the phone is still in the handshake,
            // so the pending start-request resend is dropped.
            if(messageType < WifiMessageType.MESSAGE_WIFI_PING_REQUEST_BT.getNumber()){
                removeWifiStartRequest();
            }

            switch (messageType) {
                case 1:
                    Log.e(TAG, "Wireless Auto: MD request WiFi Start !!");
                    handleStartRequest();
                    break;
                case 2:
                    Log.e(TAG, "Wireless Auto: MD request WiFi Info!!");
                    handleRequestInfo();
                    break;
                case 5:
                    Log.e(TAG, "Wireless Auto: MD response WiFi version request!!");
                    handleVersionResponse(buffer);
                    break;
                case 6:
                    Log.e(TAG, "Wireless Auto: MD response WiFi connect status!!");
                    handleConnectStatus(buffer);
                    break;
                case 7:
                    Log.e(TAG, "Wireless Auto: MD response WiFi Start !!");
                    handleStartResponse(buffer);
                    break;
                default:
                    SharedHelpers.logWarning("Received unknown message type=", messageType, TAG);
                    break;
            }
        }),
        new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {}

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "Failed to handle message", t);
            }
        },
        directExecutor());
    }

    /**
     * Safe to call when nothing is scheduled. It removes every pending post of wifiStartRequest.
     */
    public void removeWifiStartRequest(){
        Log.d(TAG, "Wireless Auto Step ==>> removeWifiStartRequest");

        if(mHandler != null){
            mHandler.removeCallbacks(wifiStartRequest);
        }
    }

    /**
     * Timer-driven resend. If a start request is still pending, it resends it and retries 3 s
     * later when the write fails. If none is pending, for example after a successful start
     * response cleared it, sendStartRequestMessage creates a new pending request.
     */
    Runnable wifiStartRequest = new Runnable() {
        public void run() {
            if (mStartProjectionFuture.get() != null) {
                try {
                    // write() rethrows IOException unchecked; this keeps the catch below legal
                    if (false) {
                        throw (IOException) null;
                    }
                    WifiStartRequest startRequest =
                            WifiStartRequest.newBuilder()
                                    .setIpAddress(mHostInfoLocator.getHostIp())
                                    .setPort(mPort)
                                    .build();

                    sendMessage(startRequest.toByteArray(),1);
                } catch (IOException e) {
                    e.printStackTrace();
                    removeWifiStartRequest();
                    // Removing first keeps at most one retry queued.
                    if(mHandler != null){
                        mHandler.postDelayed(wifiStartRequest, 3000);
                    }
                }
            }else{
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    Log.e(TAG, "wifiStartRequest: mStartProjectionFuture is null");
                    // sendStartRequestMessage throws IllegalStateException if another thread
                    // installed a pending request in the meantime. That exception is not caught
                    // here.
                    sendStartRequestMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Answers the phone's info request with a type-3 frame holding the car's SSID, the host BSSID
     * and the Wi-Fi password. A write failure is logged, and raiseConnectionFailure has already
     * run inside write.
     */
    private void handleRequestInfo() {
        Log.d(TAG, "MD requested WiFi info  mWifiSsid : " +  mSettings.getCarWifiSsid()+
                "   mWifiPassword: <hidden> HostBssid: "+ mHostInfoLocator.getHostBssid());

        WifiInfoResponse infoResponse =
                WifiInfoResponse.newBuilder()
                        .setWifiSsid(mSettings.getCarWifiSsid())
                        .setWifiBssid(mHostInfoLocator.getHostBssid())
                        .setWifiPassword(mSettings.getCarWifiPassword())
                        .build();
        try {
            // write() rethrows IOException unchecked; this keeps the catch below legal
            if (false) {
                throw (IOException) null;
            }
            sendMessage(infoResponse.toByteArray(),3);
            Log.d(TAG, "Wireless Auto Step ==>> 05  HU handle WiFi Info request");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "MD requested WiFi info  error!!");
        }
    }

    /**
     * Asks the lifecycle tracker to launch projection for the remote device. Its outcome picks the
     * start-response status that is sent back.
     */
    private void handleStartRequest() {
        Log.d(TAG, "Wireless Auto Step ==>> 0401  HU handle WiFi Start request");
        Futures.addCallback(
                mDeviceLifecycleTracker.launchProjection(getDevice()),
                new FutureCallback<Void>() {
                    @Override
                    public void onSuccess(@Nullable Void result) {
                        sendStartResponse(/* success= */ true);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.d(TAG, "Did not start projection: " + t);
                        sendStartResponse(/* success= */ false);
                    }
                },
                directExecutor());
    }

    /**
     * Completes the pending start request with the phone's verdict. A missing status counts as
     * success here, because only a non-null, non-success status fails the request.
     */
    private void handleStartResponse(ByteBuffer buffer) {
        try {
            WifiStartResponse response = WifiStartResponse.parseFrom(ByteString.copyFrom(buffer));
            MessageStatus status = null;
            if (!response.hasStatus()) {
                Log.w(TAG, "Received start response without status");
            } else {
                status = response.getStatus();
            }

            // getAndSet consumes the pending request, so a duplicate response finds null and is
            // only logged.
            SettableFuture<Void> startRequest = mStartProjectionFuture.getAndSet(null);
            Log.d(
                    TAG,
                    "Wireless Auto Step ==>> 04  HU handle WiFi Start response : status : " + status + "  start : "+  startRequest);
            if (startRequest == null) {
                Log.w(TAG, "Received start response " + status + " without making a start request");
            } else {
                // Example: STATUS_SUCCESS or no status gives set(null) plus a resend timer. Any
                // other status fails the caller's future with RemoteException.
                if (status != null && status != MessageStatus.STATUS_SUCCESS) {
                    startRequest.setException(new RemoteException("Non success status received: " + status));
                } else {
                    startRequest.set(null);
                    removeWifiStartRequest();
                    if(mHandler != null){
                        // If nothing cancels it within 8 s, either a connect-status success or an
                        // early-handshake message, wifiStartRequest sends a fresh start request.
                        mHandler.postDelayed(wifiStartRequest, 8000);
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "Unable to parse start response: " + e);
        }
    }

    /**
     * Turns the version reply into the result of initialization. A rejection or a parse error
     * fails the initialization future first, so the later set call returns false and the link is
     * shut down.
     */
    private void handleVersionResponse(ByteBuffer buffer) {
        Log.d(TAG, "Wireless Auto Step ==>> 02  HU handle WiFi version response");
        try {
          WifiVersionResponse response =
                      WifiVersionResponse.parseFrom(ByteString.copyFrom(buffer));
          boolean success = response.getVersionStatus() == MessageStatus.STATUS_SUCCESS;
          if (!success) {
              String errorMessage =
                      (mBluetoothSocket != null)
                              ? mBluetoothSocket.getRemoteDevice()
                              + " rejected our protocol version: "
                              + response.getVersionStatus()
                              : " rejected our protocol version: " + response.getVersionStatus();

              mConnectionInitializationFuture.get().setException(new RemoteException(errorMessage));
          }

          if (!response.hasDeviceSerial()) {
              Log.w(TAG, "Version response is missing device serial");
          }
        } catch (InvalidProtocolBufferException e) {
          mConnectionInitializationFuture.get().setException(e);
        }
        // set returns false when the future is already done, which covers both the error paths
        // above and a repeated version response.
        if (!mConnectionInitializationFuture.get().set(mConnectionFuture)) {
            // There was an error during initialization
            shutdown();
        }
    }

    /**
     * Reports a failure to whoever is waiting. If initialization is still pending it gets the
     * error; once initialization is done, the connection future gets it. Either way the link is
     * then shut down.
     */
    private void raiseConnectionFailure(Throwable t) {
        SettableFuture<ListenableFuture<?>> initFuture = mConnectionInitializationFuture.get();
        // Short-circuiting means the connection future is only touched when there is no
        // initialization future or it was already complete.
        if ((initFuture == null || !initFuture.setException(t))
                && !mConnectionFuture.setException(t)) {
            Log.w(TAG, "Didn't signal end of connection");
        }

        shutdown();
    }
    /**
     * Frames a payload with its length and type and writes it in one call. It requires start() to
     * have created mBluetoothConnection.
     */
    private void sendMessage(byte[] bytes ,int type) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE + bytes.length);
        buffer.putShort((short) bytes.length);// type : int to short -> packet header 길이에 포함하지 않음
        buffer.putShort((short) type);
        buffer.put(bytes);
        mBluetoothConnection.write(buffer.array());
    }

    /**
     * Built and written on the executor. Success carries the host IP and TCP port the phone should
     * connect to. Failure reports STATUS_PROJECTION_ALREADY_STARTED with no address.
     */
    private void sendStartResponse(boolean success) {
        Futures.addCallback(
                mExecutorService.submit((Callable<Void>) () -> {
                    WifiStartResponse.Builder response = WifiStartResponse.newBuilder();
                    if (success) {
                        response.setStatus(MessageStatus.STATUS_SUCCESS);
                        response.setIpAddress(mHostInfoLocator.getHostIp()).setPort(mPort);
                    } else {
                        response.setStatus(MessageStatus.STATUS_PROJECTION_ALREADY_STARTED);
                    }

                    sendMessage(response.build().toByteArray(),7);
                    Log.d(TAG, "Wireless Auto Step ==>> 0402  HU Send WiFi Start response");
                    return null;
                }),
                new FutureCallback<Void>() {
                    @Override
                    public void onSuccess(@Nullable Void result) {}

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(TAG, "Failed to send start response", t);
                    }
                },
                directExecutor());
    }

    /**
     * Sends a version 4.3 request as a type-4 frame, with its channel type and channel list taken
     * from settings.
     */
    private void sendVersionRequestMessage() {
        WifiVersionRequest.Builder versionRequestBuilder =
                WifiVersionRequest.newBuilder()
                        .setMajorVersion(4)
                        .setMinorVersion(3);

        if (mSettings.isDualBandSupported()) {
            versionRequestBuilder.setSupportedWifiChannelType(WifiChannelType.CHANNELS_DUAL_BAND);
        } else {
            versionRequestBuilder.setSupportedWifiChannelType(WifiChannelType.CHANNELS_24GHZ_ONLY);
        }

        // The channel list holds one value, chosen by 5 GHz support independently of the dual-band
        // flag above.
        if (mSettings.isSupport5GBand()) {
            versionRequestBuilder.addSupportedWifiChannels(0);
        }else {
            versionRequestBuilder.addSupportedWifiChannels(1);
        }

        byte[] array = versionRequestBuilder.build().toByteArray();

        try {
            // write() rethrows IOException unchecked; this keeps the catch below legal
            if (false) {
                throw (IOException) null;
            }
            sendMessage(array,4);
            Log.d(TAG, "Wireless Auto Step ==>> 01  Sent WiFi version request to MD");
        } catch (IOException e) {

        }
    }
    
    /**
     * Returns the remote device from whichever transport this instance was built with, or null if
     * it has neither.
     */
    public BluetoothDevice getDevice() {
        if(mBluetoothSocket != null){
            return mBluetoothSocket.getRemoteDevice();
        }else if(mExtBt != null){
            return mExtBt.getRemoteDevice();
        }
        return null;
    }

    /**
     * Cancels the resend timer and fails both pending futures with IOException, which releases
     * anyone waiting on them. Clearing the references lets start() and sendStartRequestMessage
     * succeed again.
     */
    public void reset() {
        Log.d(TAG, "RfCommConnection reset start!!");
        removeWifiStartRequest();

        // getAndSet makes sure each future is failed by only one caller, even when reset races
        // with the response handlers.
        SettableFuture<ListenableFuture<?>> future = mConnectionInitializationFuture.getAndSet(null);
        Log.d(TAG, "RfCommConnection reset ConnectionInitializationFuture: "+ future);

        if (future != null) {
            future.setException(new IOException("  <<<=000=>>>   ExBluetooth reset Connection !!"));
        }

        SettableFuture<Void> start = mStartProjectionFuture.getAndSet(null);
        Log.d(TAG, "RfCommConnection reset StartProjectionFuture: "+ start);
        if(start != null){
            start.setException(new IOException("  <<<=010=>>>   ExBluetooth reset Connection !!"));
        }
        Log.d(TAG, "RfCommConnection reset end!!");
    }

    /**
     * Installs a new pending start request and sends it as a type-1 frame. The returned future
     * completes when handleStartResponse sees the phone's reply, or fails on reset.
     */
    public ListenableFuture<Void> sendStartRequestMessage() {
        Log.d(TAG, "sendStartRequestMessage");
        AtomicReference<SettableFuture<Void>> atomicReference = mStartProjectionFuture;
        SettableFuture<Void> settableFuture = SettableFuture.create();
        boolean sentStartRequest;
        // The loop repeats only if the reference went from non-null back to null between the two
        // checks. Otherwise it ends after one pass.
        while (true) {
            if (atomicReference.compareAndSet(null, settableFuture)) {
                sentStartRequest = true;
                break;
            }

            if (atomicReference.get() != null) {
                sentStartRequest = false;
                break;
            }
        }
        if (!sentStartRequest) {
            throw new IllegalStateException("Projection request already being sent");
        }

        try {
            String hostIp = mHostInfoLocator.getHostIp();

            WifiStartRequest startRequest =
                    WifiStartRequest.newBuilder()
                            .setIpAddress(hostIp)
                            .setPort(mPort)
                            .build();
            sendMessage(startRequest.toByteArray(), 1);
        } catch (Exception e) {
            e.printStackTrace();
            // Catching Exception also catches the IOException that write rethrows unchecked. The
            // request stays pending and the timer retries it 3 s later.
            removeWifiStartRequest();
            if(mHandler != null){
                mHandler.postDelayed(wifiStartRequest, 3000);
            }
        }

        Log.d(TAG, "Wireless Auto Step ==>> 03  HU send WiFi start request to MD");
        return settableFuture;
    }

    /**
     * Closes only a BluetoothSocket. With ExtBluetooth it just cancels the resend timer. A close
     * error is logged, not thrown.
     */
    public void shutdown() {
        try {
            removeWifiStartRequest();
            if (mBluetoothSocket != null) {
                mBluetoothSocket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Unexpected exception shutting down connection to " + getDevice());
        }
    }

    /**
     * Begins initialization. It may be called again only after reset() has cleared the previous
     * initialization future; otherwise it throws IllegalStateException.
     */
    public ListenableFuture<ListenableFuture<?>> start() {
        AtomicReference<SettableFuture<ListenableFuture<?>>> atomicReference = mConnectionInitializationFuture;
        SettableFuture<ListenableFuture<?>> settableFuture = SettableFuture.create();
        boolean initiatedConnection;
        // Same compare-and-set pattern as sendStartRequestMessage: the loop ends after one pass
        // unless the reference changes back to null between the checks.
        while (true) {
            if (atomicReference.compareAndSet(null, settableFuture)) {
                initiatedConnection = true;
                break;
            }

            if (atomicReference.get() != null) {
                initiatedConnection = false;
                break;
            }
        }
        if (!initiatedConnection) {
            throw new IllegalStateException("Connection already attempted");
        }

        // An existing reader that is still running is reused. Creating a second one would put two
        // concurrent reads on the same stream.
        if (mBluetoothConnection == null || mBluetoothConnection.mReaderStopped) {
            mBluetoothConnection = new BluetoothConnection();
            mBluetoothConnection.startReadingMessages();
        }

        // The version response handled later completes the future returned here. If reset() clears
        // it before this get, null is returned.
        sendVersionRequestMessage();
        return mConnectionInitializationFuture.get();
    }
}
