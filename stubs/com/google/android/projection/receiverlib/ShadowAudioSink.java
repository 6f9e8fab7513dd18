package com.google.android.projection.receiverlib;

import com.google.android.projection.protocol.AudioSink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;

/**
 * STAND-IN for the audio output services of the native projection receiver library
 * (libgalreceiver_jni), part of ShadowGalReceiver's session: it gives AudioSink's native methods
 * under Robolectric, turns the phone's audio frames on the sink's channel (media, TTS or system
 * audio) into AudioSink's callbacks, and sends the car's answers and acks to the phone.
 */
@Implements(AudioSink.class)
public class ShadowAudioSink extends SessionChannel {
    /** Phone to car: body int codec type (Protos.MediaCodecType). */
    public static final int AUDIO_SETUP = 1;
    /** Phone to car: the body is the codec configuration. */
    public static final int CODEC_CONFIG = 2;
    /** Phone to car: body int session id. */
    public static final int AUDIO_START = 3;
    /** Phone to car: body int session id, long timestamp, then the audio data. */
    public static final int AUDIO_DATA = 4;
    /** Phone to car: body int session id. */
    public static final int AUDIO_STOP = 5;
    /** Car to phone: body int status (Protos.MessageStatus) of the setup or codec configuration. */
    public static final int CONFIG_STATUS = 6;
    /** Car to phone: body int session id, int number of frames. */
    public static final int AUDIO_ACK = 7;

    @RealObject
    private AudioSink mReal;

    @Override
    public void deliver(int type, ByteBuffer body) {
        switch (type) {
            case AUDIO_SETUP:
                send(CONFIG_STATUS, ShadowGalReceiver.intBody(
                        call("setupCallback", ClassParameter.from(int.class, body.getInt()))));
                break;
            case CODEC_CONFIG:
                send(CONFIG_STATUS, ShadowGalReceiver.intBody(
                        call("codecConfigCallback", ClassParameter.from(byte[].class, bytes(body)))));
                break;
            case AUDIO_START:
                call("playbackStartCallback", ClassParameter.from(int.class, body.getInt()));
                break;
            case AUDIO_DATA:
                call("dataAvailableCallback", ClassParameter.from(int.class, body.getInt()),
                        ClassParameter.from(long.class, body.getLong()),
                        ClassParameter.from(byte[].class, bytes(body)));
                break;
            case AUDIO_STOP:
                call("playbackStopCallback", ClassParameter.from(int.class, body.getInt()));
                break;
            default:
                break;
        }
    }

    /** AudioSink's callbacks are private, as the native side calls them. */
    private Integer call(String callback, ClassParameter<?>... arguments) {
        return ReflectionHelpers.callInstanceMethod(mReal, callback, arguments);
    }

    @Implementation
    protected int nativeInit(int serviceId, long galReceiverHandle) {
        return join(serviceId, galReceiverHandle, mReal, "mNativeAudioSink");
    }

    @Implementation
    protected void nativeShutdown() {
        leave();
    }

    @Implementation
    protected void nativeAckFrames(int sessionId, int numFrames) {
        send(AUDIO_ACK, ShadowGalReceiver.intBody(sessionId, numFrames));
    }
}
