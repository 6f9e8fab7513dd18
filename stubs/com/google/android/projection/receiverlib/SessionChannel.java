package com.google.android.projection.receiverlib;

import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

/**
 * STAND-IN part of the native projection receiver library (see ShadowGalReceiver): what each
 * service shadow shares, its channel in ShadowGalReceiver's session. A service joins the session of
 * the handle its native init gets, on the channel of its service id, and hands the Java object the
 * native handle it expects; the phone's frames on that channel come to {@link #deliver}, and
 * {@link #send} queues the car's frames on it for the writer.
 */
abstract class SessionChannel implements ShadowGalReceiver.Service {
    private ShadowGalReceiver mSession;
    private int mChannel;

    @Override
    public int channel() {
        return mChannel;
    }

    /** Frames the phone sends on this channel; a service that takes none ignores them. */
    @Override
    public void deliver(int type, ByteBuffer body) {
    }

    /** The native init: 0 once joined, -1 for an unknown session. */
    int join(int serviceId, long galReceiverHandle, Object real, String nativeHandleField) {
        mSession = ShadowGalReceiver.session(galReceiverHandle);
        if (mSession == null) {
            return -1;
        }
        mChannel = serviceId;
        ReflectionHelpers.setField(real, nativeHandleField, mSession.attach(this));
        return 0;
    }

    /** The native shutdown. */
    void leave() {
        if (mSession != null) {
            mSession.detach(this);
        }
    }

    /** Queues a frame on this channel; a service outside a session sends nothing. */
    void send(int type, byte[] body) {
        if (mSession != null) {
            mSession.send(mChannel, type, body);
        }
    }

    static byte[] bytes(ByteBuffer body) {
        byte[] bytes = new byte[body.remaining()];
        body.get(bytes);
        return bytes;
    }
}
