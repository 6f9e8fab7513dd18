/*
 * Bridges microphone capture between native code and an AudioSourceListener. create passes the
 * stored codec number to nativeInit. Native code then calls microphoneRequestCallback to start or
 * stop capture, the app sends frames through send, and ackCallback reports how many frames were
 * acknowledged.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;

/** Microphone service: sends captured audio to the phone while the phone asks for it. */
public class AudioSource implements CarServiceProvider {
    /** Starts and stops capture on the phone's request and counts acknowledged frames. */
    public interface AudioSourceListener {
        int microphoneRequestCallback(boolean streamRequested, boolean focus, boolean doAck,
                                      int maxUnacked);

        void ackCallback(int sessionId, int numFrames);
    }

    /**
     * Wire number of the codec, fixed at construction and read only by create.
     */
    private final int mCodecType;
    private final AudioSourceListener mListener;

    @UsedByNative
    private long mNativeAudioSource;

    public AudioSource(Protos.MediaCodecType codecType, AudioSourceListener listener) {
        mCodecType = codecType.getNumber();
        mListener = listener;
    }

    @Override
    public boolean create(int serviceId, long galReceiverHandle) {
        // Zero from nativeInit means success; any other value makes create return false.
        return nativeInit(serviceId, galReceiverHandle, mCodecType) == 0;
    }

    @Override
    public void destroy() {
        // Unlike AudioSink, the listener gets no shutdown call here.
        nativeShutdown();
    }

    @Override
    public long getNativeInstance() {
        return mNativeAudioSource;
    }

    /** Sends one captured frame; the phone acknowledges it through ackCallback. */
    public void send(int sessionId, byte[] data) {
        nativeSend(sessionId, data);
    }

    @UsedByNative
    private int microphoneRequestCallback(boolean streamRequested, boolean focus, boolean doAck,
                                          int maxUnacked) {
        // The listener's int result goes back to native code unchanged as the callback's status.
        return mListener.microphoneRequestCallback(streamRequested, focus, doAck, maxUnacked);
    }

    @UsedByNative
    private void ackCallback(int sessionId, int numFrames) {
        // Forwards a session's acknowledged frame count to the listener.
        mListener.ackCallback(sessionId, numFrames);
    }

    private native int nativeInit(int serviceId, long galReceiverHandle, int codecType);

    private native void nativeShutdown();

    private native void nativeSend(int sessionId, byte[] data);
}
