/*
 * Bridges one display's video between native code and a ProjectionListener. The setters fix the
 * codec, the display and the initial key code, and create passes them to nativeInit. Native code
 * then calls the VideoSinkCallbacks methods. dataAvailableCallback copies each encoded frame into
 * a BufferPool buffer for onProjectionUpdate. Focus travels both ways: videoFocusCallback passes
 * the phone's request on, and setVideoFocus tells native code and the listener which mode was
 * chosen.
 */
package com.google.android.projection.protocol;

import android.util.Log;

import com.google.android.projection.common.BufferPool;
import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Video service of one display: takes the phone's encoded video and hands it to a
 * ProjectionListener, and tells the phone which side has video focus.
 */
public class VideoSink implements CarServiceProvider, VideoSinkCallbacks {
    private static final String TAG = "AHU.VIDEO_SINK";
    /**
     * Picks a width and a height out of a resolution name: a name containing 800x480 yields the
     * groups 800 and 480.
     */
    private static final Pattern RESOLUTION = Pattern.compile("(\\d+)x(\\d+)");

    /** Focus modes for setVideoFocus: the wire numbers of Protos.VideoFocusMode. */
    public static final int VIDEO_FOCUS_PROJECTED =
            Protos.VideoFocusMode.VIDEO_FOCUS_PROJECTED.getNumber();
    public static final int VIDEO_FOCUS_NATIVE =
            Protos.VideoFocusMode.VIDEO_FOCUS_NATIVE.getNumber();

    /** Receives the video of the display and the focus requests of the phone. */
    public abstract static class ProjectionListener {
        public abstract void onCodecSetup(int codecType);

        public abstract void onCodecConfig(byte[] config);

        public abstract void onProjectionUpdate(VideoFrame frame);

        public abstract void onSourceVideoConfigChanged(int width, int height,
                                                        Protos.VideoConfiguration configuration);

        public abstract void onVideoFocusRequest(int focusMode, int reason);

        public abstract void onVideoFocusModeChange(int focusMode, int unsolicited);
    }

    private final ProjectionListener mListener;
    private final boolean mRightHandDrive;
    private int mDisplayId;
    /**
     * These defaults apply when the setters are not called. create reads them once, so a setter
     * called after create does not reach native code.
     */
    private int mDisplayType = Protos.DisplayType.DISPLAY_TYPE_MAIN.getNumber();
    private int mCodecType = Protos.MediaCodecType.MEDIA_CODEC_VIDEO_H264_BP.getNumber();
    /**
     * Stays 0 unless setInitialContentKeyCode is called.
     */
    private int mInitialContentKeyCode;

    /**
     * Never assigned in Java; native code reaches it by name, and getNativeInstance returns it.
     */
    @UsedByNative
    private long mNativeVideoSink;

    public VideoSink(ProjectionListener listener, boolean rightHandDrive, int displayId) {
        mListener = listener;
        mRightHandDrive = rightHandDrive;
        mDisplayId = displayId;
    }

    public void setCodecType(Protos.MediaCodecType codecType) {
        mCodecType = codecType.getNumber();
    }

    public void setDisplayIdAndType(int displayId, Protos.DisplayType displayType) {
        mDisplayId = displayId;
        mDisplayType = displayType.getNumber();
    }

    public void setInitialContentKeyCode(Protos.KeyCode keyCode) {
        mInitialContentKeyCode = keyCode.getNumber();
    }

    @Override
    public boolean create(int serviceId, long galReceiverHandle) {
        return nativeInit(serviceId, galReceiverHandle, mCodecType, mDisplayId, mDisplayType,
                mInitialContentKeyCode, mRightHandDrive) == 0;
    }

    @Override
    public void destroy() {
        nativeShutdown();
    }

    @Override
    public long getNativeInstance() {
        return mNativeVideoSink;
    }

    /**
     * Sets the video focus and tells the phone; unsolicited is false when this answers a request
     * of the phone.
     */
    public void setVideoFocus(int focusMode, int reason, boolean unsolicited) {
        Log.i(TAG, "setVideoFocus " + focusMode + " reason " + reason + " unsolicited " + unsolicited);
        // Only the mode and the unsolicited flag go to native code; the reason appears just in the
        // log above.
        nativeSetVideoFocus(focusMode, unsolicited);
        // The listener gets the flag as an int: 1 for unsolicited, 0 for an answer to a request.
        mListener.onVideoFocusModeChange(focusMode, unsolicited ? 1 : 0);
    }

    /** Acknowledges frames of a session once they are rendered. */
    public void ackFrames(int sessionId, int numFrames) {
        nativeAckFrames(sessionId, numFrames);
    }

    @Override
    public int setupCallback(int codecType) {
        mListener.onCodecSetup(codecType);
        // The listener cannot refuse: native code gets the success status every time.
        return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
    }

    @Override
    public int codecConfigCallback(byte[] config) {
        mListener.onCodecConfig(config);
        return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
    }

    @Override
    public void dataAvailableCallback(int sessionId, long timestamp, ByteBuffer data) {
        // The native buffer is reused after this call, so the frame is copied to a pooled one.
        ByteBuffer frame = BufferPool.getBuffer(data.remaining());
        // data.remaining() is evaluated before get runs, so the whole remainder is copied into the
        // backing array starting at its offset. frame keeps position 0 and its limit at the size,
        // while data ends at its limit. By the pool's rule, the buffer should go back through
        // BufferPool.returnBuffer once its frame is decoded.
        data.get(frame.array(), frame.arrayOffset(), data.remaining());
        mListener.onProjectionUpdate(new VideoFrame(sessionId, timestamp, frame));
    }

    @Override
    public void playbackStartCallback(int sessionId) {
        // Session start and stop are only logged, and the listener hears of neither.
        Log.i(TAG, "Video session " + sessionId + " started");
    }

    @Override
    public void playbackStopCallback(int sessionId) {
        Log.i(TAG, "Video session " + sessionId + " stopped");
    }

    /** The phone chose the codec resolution with this number; its size is in the name. */
    @Override
    public void sourceVideoConfigCallback(int codecResolution) {
        Protos.VideoCodecResolutionType resolution =
                Protos.VideoCodecResolutionType.forNumber(codecResolution);
        // An unknown number gives null, which is matched as an empty name and so falls into the
        // warning below.
        Matcher size = RESOLUTION.matcher(resolution == null ? "" : resolution.name());
        if (!size.find()) {
            Log.w(TAG, "Unknown codec resolution " + codecResolution);
            return;
        }
        // For example, a name containing 1280x720 reports width 1280 and height 720, with a
        // configuration that carries only the resolution; find takes the first match in the name.
        mListener.onSourceVideoConfigChanged(Integer.parseInt(size.group(1)),
                Integer.parseInt(size.group(2)),
                Protos.VideoConfiguration.newBuilder().setCodecResolution(resolution).build());
    }

    @Override
    public void updateUiConfigReplyCallback(byte[] reply) {
        // The reply bytes are only counted for the log, and nothing parses them here.
        Log.d(TAG, "UI config reply of " + reply.length + " bytes");
    }

    /** The phone asks for video focus. */
    @Override
    public void videoFocusCallback(int focusMode, int reason) {
        // Only forwards the request; setVideoFocus with unsolicited false is how the app answers
        // it.
        mListener.onVideoFocusRequest(focusMode, reason);
    }

    @Override
    public void actionTakenNotificationCallback(int action) {
        Log.d(TAG, "Action taken " + action);
    }

    private native int nativeInit(int serviceId, long galReceiverHandle, int codecType,
                                  int displayId, int displayType, int initialContentKeyCode,
                                  boolean rightHandDrive);

    private native void nativeShutdown();

    private native void nativeSetVideoFocus(int focusMode, boolean unsolicited);

    private native void nativeAckFrames(int sessionId, int numFrames);
}
