/*
 * Bridges one audio channel between native code and an AudioListener. create builds the native
 * instance through nativeInit. Native code then calls the private callbacks by name, and each one
 * forwards to the listener. ackFrames sends played-frame counts back the other way, and destroy
 * shuts the native side down before it tells the listener.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;

/** Audio output service: hands the phone's audio stream of one channel to an AudioListener. */
public class AudioSink implements CarServiceProvider {
    /** Receives one audio channel. */
    public interface AudioListener {
        void onAudioData(int sessionId, long timestamp, byte[] data);

        void onCodecConfig(byte[] config);

        void onSetUp(int codecType);

        void onShutdown();

        void onStart(int sessionId);

        void onStop(int sessionId);
    }

    /**
     * Receives every callback; the constructor stores it as given, and each callback dereferences
     * it, so it must not be null.
     */
    private final AudioListener mListener;

    /**
     * Never assigned in Java; native code reaches it by name, and getNativeInstance returns it.
     */
    @UsedByNative
    private long mNativeAudioSink;

    public AudioSink(AudioListener listener) {
        mListener = listener;
    }

    @Override
    public boolean create(int serviceId, long galReceiverHandle) {
        // A zero status from nativeInit means success; any other value makes create return false.
        return nativeInit(serviceId, galReceiverHandle) == 0;
    }

    @Override
    public void destroy() {
        // The native side is shut down first, so the listener's onShutdown runs only after
        // nativeShutdown has returned.
        nativeShutdown();
        mListener.onShutdown();
    }

    @Override
    public long getNativeInstance() {
        return mNativeAudioSink;
    }

    /** Acknowledges played frames of a session. */
    public void ackFrames(int sessionId, int numFrames) {
        nativeAckFrames(sessionId, numFrames);
    }

    @UsedByNative
    private int setupCallback(int codecType) {
        mListener.onSetUp(codecType);
        // The listener cannot refuse the setup: native code gets the success status every time,
        // and codecConfigCallback does the same.
        return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
    }

    @UsedByNative
    private int codecConfigCallback(byte[] config) {
        mListener.onCodecConfig(config);
        return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
    }

    @UsedByNative
    private void dataAvailableCallback(int sessionId, long timestamp, byte[] data) {
        // The native byte array is passed on as is, with no copy made here.
        mListener.onAudioData(sessionId, timestamp, data);
    }

    @UsedByNative
    private void playbackStartCallback(int sessionId) {
        mListener.onStart(sessionId);
    }

    @UsedByNative
    private void playbackStopCallback(int sessionId) {
        mListener.onStop(sessionId);
    }

    private native int nativeInit(int serviceId, long galReceiverHandle);

    private native void nativeShutdown();

    private native void nativeAckFrames(int sessionId, int numFrames);
}
