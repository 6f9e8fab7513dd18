package com.google.android.projection.receiverlib;

import com.google.android.projection.protocol.ConnectionConfigurationCallbacks;
import com.google.android.projection.protocol.GalReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the native projection receiver library (libgalreceiver_jni), which is not here and
 * is not rebuilt. Under Robolectric this shadow gives GalReceiver's native methods (and the service
 * shadows, each a SessionChannel, those of VideoSink, InputSource, AudioSink, AudioSource and
 * SensorSource), so that a session runs on the JVM; the other services' natives answer 0 (success) through the instrumentation that
 * robolectric.properties turns on for the protocol package.
 *
 * It speaks a plain framing of its own with the phone at the far end of the transport: a 4-byte
 * header (channel, message type, body length as 2 bytes big-endian) and the body. Channel 0 is the
 * control channel; every other channel is the service id under which a service was registered.
 * Frames the I/O threads queue in are turned into the Java callbacks the native side would call,
 * with the arguments the phone sent; what the Java side sends is queued as frames for the writer.
 */
@Implements(GalReceiver.class)
public class ShadowGalReceiver {
    public static final int CONTROL_CHANNEL = 0;
    /** Control messages; the body is one int unless noted. BYEBYE_RESPONSE has no body. */
    public static final int BYEBYE_REQUEST = 1;
    public static final int BYEBYE_RESPONSE = 2;
    public static final int AUDIO_FOCUS_REQUEST = 3;
    public static final int NAVIGATION_FOCUS_REQUEST = 4;
    /** The phone is gone or broke the session: the body is a Protos.MessageStatus number. */
    public static final int UNRECOVERABLE_ERROR = 5;
    /** Car to phone: focus state int, then 1 byte unsolicited. */
    public static final int AUDIO_FOCUS_STATE = 6;
    public static final int NAVIGATION_FOCUS_STATE = 7;

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, ShadowGalReceiver> sSessions = new HashMap<>();

    @RealObject
    private GalReceiver mReal;
    private long mHandle;
    private final Map<Long, Service> mServices = new HashMap<>();
    private final Map<Integer, Service> mChannels = new HashMap<>();
    private final ArrayDeque<byte[]> mOutgoing = new ArrayDeque<>();
    private boolean mStarted;
    private boolean mFlushRequested;
    private boolean mShutdownPrepared;

    /** Builds one frame; the phone writes these to the transport. */
    public static byte[] frame(int channel, int type, byte[] body) {
        return ByteBuffer.allocate(4 + body.length).put((byte) channel).put((byte) type)
                .putShort((short) body.length).put(body).array();
    }

    public static byte[] intBody(int... values) {
        ByteBuffer body = ByteBuffer.allocate(4 * values.length);
        for (int value : values) {
            body.putInt(value);
        }
        return body.array();
    }

    /** Reads one frame as the phone does: {channel, type} followed by the body in a buffer. */
    public static Frame readFrame(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int channel = data.readUnsignedByte();
        int type = data.readUnsignedByte();
        byte[] body = new byte[data.readUnsignedShort()];
        data.readFully(body);
        return new Frame(channel, type, ByteBuffer.wrap(body));
    }

    /** A frame the phone read. */
    public static final class Frame {
        public final int channel;
        public final int type;
        public final ByteBuffer body;

        Frame(int channel, int type, ByteBuffer body) {
            this.channel = channel;
            this.type = type;
            this.body = body;
        }
    }

    static synchronized ShadowGalReceiver session(long handle) {
        return sSessions.get(handle);
    }

    /** A service shadow of the session: its channel, and the phone's messages on it. */
    interface Service {
        int channel();

        void deliver(int type, ByteBuffer body);
    }

    /** Gives a service of this session its handle; its channel is its service id. */
    synchronized long attach(Service service) {
        long handle = sNextHandle.getAndIncrement();
        mServices.put(handle, service);
        return handle;
    }

    synchronized void detach(Service service) {
        mServices.values().remove(service);
        mChannels.values().remove(service);
    }

    /** Queues a frame for the writer thread. */
    synchronized void send(int channel, int type, byte[] body) {
        if (!mShutdownPrepared) {
            mOutgoing.addLast(frame(channel, type, body));
            notifyAll();
        }
    }

    @Implementation
    protected void nativeInit() {
        mHandle = sNextHandle.getAndIncrement();
        ReflectionHelpers.setField(mReal, "mNativeGalReceiver", mHandle);
        synchronized (ShadowGalReceiver.class) {
            sSessions.put(mHandle, this);
        }
    }

    @Implementation
    protected boolean nativeSetCreds(String clientCertificate, String serverCertificate,
                                     String certificateAuthority) {
        return true;
    }

    @Implementation
    protected void nativeSetCarInfo(GalReceiver.CarInfo info) {
    }

    /** Services without a shadow have handle 0: they are accepted but get no channel. */
    @Implementation
    protected synchronized boolean nativeRegister(long serviceHandle) {
        Service service = mServices.get(serviceHandle);
        if (service != null) {
            mChannels.put(service.channel(), service);
        }
        return true;
    }

    @Implementation
    protected boolean nativeSetTransportConfigurationListener(
            ConnectionConfigurationCallbacks callbacks) {
        return true;
    }

    @Implementation
    protected synchronized void nativeStart() {
        mStarted = true;
    }

    @Implementation
    protected void nativeShutdown() {
        synchronized (ShadowGalReceiver.class) {
            sSessions.remove(mHandle);
        }
        nativePrepareShutdown();
    }

    @Implementation
    protected int nativeGetAdditionalBytesToRead(byte[] header) {
        return ((header[2] & 0xff) << 8) | (header[3] & 0xff);
    }

    @Implementation
    protected int nativeQueueIncoming(byte[] frame, int size) {
        int channel = frame[0] & 0xff;
        int type = frame[1] & 0xff;
        ByteBuffer body = ByteBuffer.wrap(frame, 4, size - 4).slice();
        Service service = null;
        synchronized (this) {
            if (!mStarted) {
                return -1;
            }
            if (channel != CONTROL_CHANNEL) {
                service = mChannels.get(channel);
                if (service == null) {
                    return -1;
                }
            }
        }
        // The callbacks run on the reader thread, outside the lock, as native code calls them.
        if (service != null) {
            service.deliver(type, body);
            return 0;
        }
        switch (type) {
            case BYEBYE_REQUEST:
                mReal.byeByeRequestCallback(body.getInt());
                break;
            case BYEBYE_RESPONSE:
                mReal.byeByeResponseCallback();
                break;
            case AUDIO_FOCUS_REQUEST:
                mReal.audioFocusRequestCallback(body.getInt());
                break;
            case NAVIGATION_FOCUS_REQUEST:
                mReal.navigationFocusCallback(body.getInt());
                break;
            case UNRECOVERABLE_ERROR:
                mReal.unrecoverableErrorCallback(body.getInt());
                break;
            default:
                return -1;
        }
        return 0;
    }

    /** Blocks while there is nothing to send; 0 ends the writer once shutdown is prepared or a
     * requested flush has emptied the queue. */
    @Implementation
    protected synchronized int nativeGetEncodedFrame(byte[] out) {
        while (!mShutdownPrepared) {
            byte[] frame = mOutgoing.pollFirst();
            if (frame != null) {
                System.arraycopy(frame, 0, out, 0, frame.length);
                return frame.length;
            }
            if (mFlushRequested) {
                return 0;
            }
            try {
                wait();
            } catch (InterruptedException e) {
                return 0;
            }
        }
        return 0;
    }

    @Implementation
    protected synchronized void nativePrepareShutdown() {
        mShutdownPrepared = true;
        mOutgoing.clear();
        notifyAll();
    }

    @Implementation
    protected synchronized void nativeFlushControllerChannelQueue() {
        mFlushRequested = true;
        notifyAll();
    }

    @Implementation
    protected void nativeSendByeByeRequest(int reason) {
        send(CONTROL_CHANNEL, BYEBYE_REQUEST, intBody(reason));
    }

    @Implementation
    protected void nativeSendByeByeResponse() {
        send(CONTROL_CHANNEL, BYEBYE_RESPONSE, new byte[0]);
    }

    @Implementation
    protected void nativeSetAudioFocus(int focusState, boolean isUnsolicited) {
        send(CONTROL_CHANNEL, AUDIO_FOCUS_STATE,
                ByteBuffer.allocate(5).putInt(focusState).put((byte) (isUnsolicited ? 1 : 0)).array());
    }

    @Implementation
    protected void nativeSetNavFocus(int focusType) {
        send(CONTROL_CHANNEL, NAVIGATION_FOCUS_STATE, intBody(focusType));
    }
}
