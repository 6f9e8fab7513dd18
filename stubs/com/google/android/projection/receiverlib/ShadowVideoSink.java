package com.google.android.projection.receiverlib;

import com.google.android.projection.protocol.VideoSink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

/**
 * STAND-IN for the video service of the native projection receiver library (libgalreceiver_jni),
 * part of ShadowGalReceiver's session: it gives VideoSink's native methods under Robolectric and
 * turns the phone's frames on the sink's channel into VideoSink's callbacks.
 */
@Implements(VideoSink.class)
public class ShadowVideoSink extends SessionChannel {
    /** Phone to car: body int codec resolution number (Protos.VideoCodecResolutionType). */
    public static final int VIDEO_CONFIG = 1;
    /** Phone to car: the body is the codec configuration. */
    public static final int CODEC_CONFIG = 2;
    /** Phone to car: body int session id, long timestamp, then the encoded frame. */
    public static final int VIDEO_DATA = 3;
    /** Phone to car: body int focus mode, int reason. */
    public static final int VIDEO_FOCUS_REQUEST = 4;
    /** Car to phone: body int session id, int number of frames. */
    public static final int VIDEO_ACK = 5;
    /** Car to phone: body int focus mode, then 1 byte unsolicited. */
    public static final int VIDEO_FOCUS = 6;

    @RealObject
    private VideoSink mReal;

    @Override
    public void deliver(int type, ByteBuffer body) {
        switch (type) {
            case VIDEO_CONFIG:
                mReal.sourceVideoConfigCallback(body.getInt());
                break;
            case CODEC_CONFIG:
                mReal.codecConfigCallback(bytes(body));
                break;
            case VIDEO_DATA:
                mReal.dataAvailableCallback(body.getInt(), body.getLong(), body.slice());
                break;
            case VIDEO_FOCUS_REQUEST:
                mReal.videoFocusCallback(body.getInt(), body.getInt());
                break;
            default:
                break;
        }
    }

    @Implementation
    protected int nativeInit(int serviceId, long galReceiverHandle, int codecType, int displayId,
                             int displayType, int initialContentKeyCode, boolean rightHandDrive) {
        return join(serviceId, galReceiverHandle, mReal, "mNativeVideoSink");
    }

    @Implementation
    protected void nativeShutdown() {
        leave();
    }

    @Implementation
    protected void nativeSetVideoFocus(int focusMode, boolean unsolicited) {
        send(VIDEO_FOCUS,
                ByteBuffer.allocate(5).putInt(focusMode).put((byte) (unsolicited ? 1 : 0)).array());
    }

    @Implementation
    protected void nativeAckFrames(int sessionId, int numFrames) {
        send(VIDEO_ACK, ShadowGalReceiver.intBody(sessionId, numFrames));
    }
}
