package com.google.android.projection.receiverlib;

import com.google.android.projection.protocol.AudioSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;

/**
 * STAND-IN for the microphone service of the native projection receiver library
 * (libgalreceiver_jni), part of ShadowGalReceiver's session: it gives AudioSource's native methods
 * under Robolectric, turns the phone's microphone requests and acks on the service's channel into
 * AudioSource's callbacks, and sends the car's answer and captured audio to the phone.
 */
@Implements(AudioSource.class)
public class ShadowAudioSource extends SessionChannel {
    /** Phone to car: body byte open, byte focus, byte ack wanted, int max unacked frames. */
    public static final int MIC_REQUEST = 1;
    /** Car to phone: body int status the head unit answered the request with. */
    public static final int MIC_RESPONSE = 2;
    /** Car to phone: body int session id, then the captured audio. */
    public static final int MIC_DATA = 3;
    /** Phone to car: body int session id, int number of frames. */
    public static final int MIC_ACK = 4;

    @RealObject
    private AudioSource mReal;

    @Override
    public void deliver(int type, ByteBuffer body) {
        if (type == MIC_REQUEST) {
            int status = ReflectionHelpers.callInstanceMethod(mReal, "microphoneRequestCallback",
                    ClassParameter.from(boolean.class, body.get() != 0),
                    ClassParameter.from(boolean.class, body.get() != 0),
                    ClassParameter.from(boolean.class, body.get() != 0),
                    ClassParameter.from(int.class, body.getInt()));
            send(MIC_RESPONSE, ShadowGalReceiver.intBody(status));
        } else if (type == MIC_ACK) {
            ReflectionHelpers.callInstanceMethod(mReal, "ackCallback",
                    ClassParameter.from(int.class, body.getInt()),
                    ClassParameter.from(int.class, body.getInt()));
        }
    }

    @Implementation
    protected int nativeInit(int serviceId, long galReceiverHandle, int codecType) {
        return join(serviceId, galReceiverHandle, mReal, "mNativeAudioSource");
    }

    @Implementation
    protected void nativeShutdown() {
        leave();
    }

    @Implementation
    protected void nativeSend(int sessionId, byte[] data) {
        send(MIC_DATA, ByteBuffer.allocate(4 + data.length).putInt(sessionId).put(data).array());
    }
}
