package com.google.android.projection.receiverlib;

import com.google.android.projection.protocol.InputSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

/**
 * STAND-IN for the input service of the native projection receiver library (libgalreceiver_jni),
 * part of ShadowGalReceiver's session: it gives InputSource's native methods under Robolectric and
 * sends the key, relative and touch events the head unit injects to the phone on the service's
 * channel.
 */
@Implements(InputSource.class)
public class ShadowInputSource extends SessionChannel {
    /** Car to phone: body int key code, then 1 byte down. */
    public static final int KEY_EVENT = 1;
    /** Car to phone: body int key code, int delta. */
    public static final int RELATIVE_EVENT = 2;
    /** Car to phone: body int action, int pointer count, then int x, int y per pointer. */
    public static final int TOUCH_EVENT = 3;
    /** Phone to car: body int feedback event. */
    public static final int INPUT_FEEDBACK = 4;

    @RealObject
    private InputSource mReal;

    @Override
    public void deliver(int type, ByteBuffer body) {
        if (type == INPUT_FEEDBACK) {
            mReal.onInputFeedback(body.getInt());
        }
    }

    @Implementation
    protected int nativeInit(int serviceId, long galReceiverHandle) {
        return join(serviceId, galReceiverHandle, mReal, "mNativeInputSource");
    }

    @Implementation
    protected void nativeShutdown() {
        leave();
    }

    @Implementation
    protected int nativeSendKeyEvent(long time, int keyCode, boolean keyDown, int metaState) {
        send(KEY_EVENT,
                ByteBuffer.allocate(5).putInt(keyCode).put((byte) (keyDown ? 1 : 0)).array());
        return 0;
    }

    @Implementation
    protected int nativeSendRelativeEvent(long time, int keyCode, int delta) {
        send(RELATIVE_EVENT, ShadowGalReceiver.intBody(keyCode, delta));
        return 0;
    }

    @Implementation
    protected int nativeSendTouchEvent(long time, int[] pointerIds, int[] x, int[] y, int action,
                                       int actionIndex) {
        ByteBuffer body = ByteBuffer.allocate(8 + 8 * x.length).putInt(action).putInt(x.length);
        for (int i = 0; i < x.length; i++) {
            body.putInt(x[i]).putInt(y[i]);
        }
        send(TOUCH_EVENT, body.array());
        return 0;
    }
}
