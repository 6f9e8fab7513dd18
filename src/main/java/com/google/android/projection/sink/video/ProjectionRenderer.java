package com.google.android.projection.sink.video;

import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.projection.common.BufferPool;
import com.google.android.projection.protocol.VideoFrame;
import com.google.android.projection.sink.audio.AudioLatencyChecker;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A class that manages the decoding and rendering of the video stream on a
 * {@link SurfaceView}.
 */
public final class ProjectionRenderer {
    private static final boolean ENABLE_DEBUG_LOG = false;
    private static final String TAG = "AHU.VIDEO";

    private static final int RENDERER_STATE_NOT_STARTED = 1;
    private static final int RENDERER_STATE_RUNNING = 2;
    private static final int RENDERER_STATE_STOPPED = 3;
    private static final boolean DBG_TRACE = true;
    /**
     * A listener for events occuring in the rendering pipeline.
     */
    public interface Listener {
        /**
         * Called when a decoded frame is acknowledged.
         */
        void onFrameRendered(int sessionId);

        /**
         * Called by the ProjectionRenderer when its surface is created or changed, with the
         * size of the surface.
         */
        void onSurfaceCreated(int width, int height, boolean layoutChangeOngoing);

        /**
         * Called before the ProjectionRender removes the pointer to the surface object.
         * When called, the surface object is still valid, but not valid afterwards.
         */
        void onSurfaceDestroyed(boolean layoutChangeOngoing);
    }

    /**
     * Holds the stored viewport for one orientation and the preview size it was computed for. Both
     * are null until computed and again after clear().
     */
    public class PreviewConfigure {
        Rect previewSize = null;
        Rect viewport = null;
    }

    /**
     * This is volatile because isStarted reads it without the lock. It moves from NOT_STARTED to
     * RUNNING in prepareStart and to STOPPED in stop; prepareStart can also move it from STOPPED
     * back to RUNNING.
     */
    private volatile int mState = RENDERER_STATE_NOT_STARTED;

    // The frame of the video surface.
    private final Rect mSurfaceFrame = new Rect();

    // The scale to apply to motion events sent to this surface.
    private float mTouchXScale = 1;
    private float mTouchYScale = 1;

    // Generic surface info
    private Surface mSurface;
    private Rect mViewport;
    private Rect mVideoSize;
    private final SurfaceView mSurfaceView;
    private final Listener mListener;
    private final DimensionUtils.ScreenSettings mEmulatedScreen;
    private final FrameCounter mFrameCounter;

    // Video decoding configuration
    private MediaCodec mCodec;
    private ByteBuffer[] mInputBuffers;
    private DecodeInputThread mInputThread;
    private DecodeOutputThread mOutputThread;
    /**
     * Set to a copy of the viewport at codec start, or replaced by setOffset. transformMotion adds
     * its left and top.
     */
    private Rect mOffset;

    // Queue of input buffers
    private final LinkedBlockingQueue<VideoFrame> mPendingInputBuffers = new LinkedBlockingQueue<VideoFrame>();

    // Queue of buffers that have been queued and must be ACKed.
    private final LinkedBlockingQueue<VideoFrame> mQueuedInputBuffers = new LinkedBlockingQueue<VideoFrame>();

    private boolean mLayoutChangeOngoing = false;

    PreviewConfigure landscape = new PreviewConfigure();
    PreviewConfigure port = new PreviewConfigure();

    Handler mHandler = null;

    // The number of times a queue input buffer request failed. If this exceeds a threshold,
    // this class will give up and force-ack this buffer.
    private static final int DEQUEUE_BUFFER_FAIL_MAX_RETRY = 10;

    // The maximum amount of time we'll wait (with each try) for a buffer to be free. This is used to
    // ensure that we won't block for really long on inqueueBuffer().
    private static final int DEQUEUE_BUFFER_WAIT_TIME_US = 100000;

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Log.e(TAG, "================>>  Auto SurfaceView surfaceChanged, layout changed "+ mLayoutChangeOngoing);
            synchronized (ProjectionRenderer.this) {
                updateSurface(holder.getSurface(), width, height);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e(TAG, "================>>  Auto SurfaceView surfaceCreated");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e(TAG, "================>>  Auto SurfaceView surfaceDestroyed");

            synchronized (ProjectionRenderer.this) {
                // The listener is told while the surface is still valid, before mSurface is
                // cleared. updateCodec then tears the codec down because no surface remains.
                mListener.onSurfaceDestroyed(false);
                mSurface = null;

                updateCodec();
            }
        }
    };

    private final VideoLatencyChecker mVideoLatencyChecker;
    private final AudioLatencyChecker mAudioLatencyChecker;

    /**
     * Create a new ProjectionRenderer. At this point, the render is not ready to decode
     * frames; you must call {@link #prepareStart} and wait for
     * {@link Listener#onSurfaceCreated} before you can decode frames.
     *
     * @param surfaceView The surface for this renderer.
     * @param frameCounterText A text view to update with the current rate of video decoding. A null
     *                         view means that the rendering performance will not be monitored.
     * @param listener A listener for render events.
     * @param emulatedScreen emulated screen settings
     */
    public ProjectionRenderer(SurfaceView surfaceView, TextView frameCounterText,
                              Listener listener, DimensionUtils.ScreenSettings emulatedScreen,
                              VideoLatencyChecker videoLatencyChecker, AudioLatencyChecker audioLatencyChecker) {
        mSurfaceView = surfaceView;
        mListener = listener;
        mEmulatedScreen = emulatedScreen;

        mHandler = new Handler(Looper.getMainLooper());

        if (frameCounterText != null) {
            mFrameCounter = new FrameCounter(frameCounterText);
        } else {
            mFrameCounter = null;
        }

        if (mSurfaceView != null) {
            SurfaceHolder holder = mSurfaceView.getHolder();
            Surface surface = holder.getSurface();
            // The state is still NOT_STARTED here, so updateCodec cannot create a codec. This only
            // records an existing surface and notifies the listener, and it runs before the
            // latency checkers are assigned.
            if (surface != null) {
                Rect frame = holder.getSurfaceFrame();
                updateSurface(surface, frame.width(), frame.height());
            }
            holder.addCallback(mSurfaceCallback);
        }

        mVideoLatencyChecker = videoLatencyChecker;
        mAudioLatencyChecker = audioLatencyChecker;

    }

    /**
     * Acknowledges the oldest queued frame to the listener.
     */
    private void ackFrame() {
        VideoFrame frame = mQueuedInputBuffers.poll();
        if (frame != null) {
            mListener.onFrameRendered(frame.sessionId);
        }
    }

    private void checkScale(float frameWidth, float frameHeight) {
        // right and bottom serve as the video size because prepareStart builds mVideoSize at
        // (0,0). This requires prepareStart to have run, since mVideoSize is null before that.
        mTouchXScale = ((float) mVideoSize.right) / frameWidth;
        mTouchYScale = ((float) mVideoSize.bottom) / frameHeight;
    }

    /**
     * Restores the surface view layout from the stored preview size and resets the stored
     * preview configurations.
     */
    private void clear() {

        if (mSurfaceView != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
            DisplayMetrics metrics = mSurfaceView.getContext().getResources().getDisplayMetrics();
            // Here the orientation comes from the display metrics, while updateCodec takes it from
            // the surface frame.
            Rect previewSize = ((metrics.widthPixels < metrics.heightPixels) ? port : landscape).previewSize;

            if (previewSize != null) {
                layoutParams.width = previewSize.width();
                layoutParams.height = previewSize.height();
                layoutParams.setMargins(
                        previewSize.left, previewSize.top, previewSize.left, previewSize.top);

                Log.d(TAG, "layoutParams Margin left: " + layoutParams.leftMargin + " right:" + layoutParams.topMargin);

                mSurfaceView.setLayoutParams(layoutParams);
            }
        }
        landscape.previewSize = null;
        landscape.viewport = null;
        port.previewSize = null;
        port.viewport = null;
    }

    /**
     * Start or stop the decoding thread as needed. Assumes that we are in the right framework thread.
     */
    private void updateCodec() {
        Rect surfaceFrame = null;


        Log.e(TAG, " updateCodec() 00  mCodec = "+mCodec + " codecShouldBeRunning() : " + codecShouldBeRunning());

        if (mCodec == null) {
            if (codecShouldBeRunning()) {
                final boolean isPortrait = mSurfaceFrame.width() < mSurfaceFrame.height();
                Log.d(TAG, "Surface " + mSurfaceFrame + " becomes null for video " + mVideoSize +
                        " mLayoutChangeOngoing : " + mLayoutChangeOngoing);
                {
                    // Compute the viewport for the current orientation if none is stored yet.
                    if ((!isPortrait) || (port.viewport != null)) {
                        if (isPortrait || (landscape.viewport != null)) {
                            surfaceFrame = null;
                        } else {
                            surfaceFrame = DimensionUtils.makeViewport(mSurfaceFrame.right,
                                    mSurfaceFrame.bottom,
                                    mVideoSize,
                                    mEmulatedScreen);
                            landscape.viewport =
                                    new Rect(surfaceFrame);
                            landscape.previewSize = new Rect(mSurfaceFrame);
                        }
                    } else {
                        surfaceFrame = DimensionUtils.makeViewport(mSurfaceFrame.right,
                                mSurfaceFrame.bottom,
                                mVideoSize,
                                mEmulatedScreen);
                        port.viewport = new Rect(surfaceFrame);
                        port.previewSize = new Rect(mSurfaceFrame);
                    }

                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
                    mViewport = (isPortrait)? port.viewport : landscape.viewport;
                    if (mViewport != null) {
                        Log.e(TAG, "xxxx 00  mViewport = "+mViewport+ " width : "+mViewport.width() + " height: "+mViewport.height());
                        // Only negative viewport offsets become margins. A viewport larger than
                        // the view is centred by pulling it out on both sides; for example, a top
                        // of -36 gives top and bottom margins of -36. Positive offsets are
                        // dropped.
                        layoutParams.setMargins(Math.min(mViewport.left, 0),
                                                Math.min(mViewport.top, 0),
                                                Math.min(mViewport.left, 0),
                                                Math.min(mViewport.top, 0));
                        layoutParams.width = mViewport.width();
                        layoutParams.height = mViewport.height();
                        mSurfaceView.setLayoutParams(layoutParams);
                    } else if (((mSurfaceView.getWidth() != surfaceFrame.width())
                            || (mSurfaceView.getHeight() != surfaceFrame.height()))
                            && !mLayoutChangeOngoing) {
                        // Prevent repeated requests.
                        Log.e(TAG, " updateCodec() 01  mViewport : " + mViewport + " layoutParams : " + layoutParams);
                        layoutParams.width = surfaceFrame.width();
                        layoutParams.height = surfaceFrame.height();
                        layoutParams.setMargins(Math.min(mViewport.left, 0),
                                Math.min(mViewport.top, 0),
                                Math.min(mViewport.left, 0),
                                Math.min(mViewport.top, 0));
                        mSurfaceView.setLayoutParams(layoutParams);
                        Log.d(TAG, "layout change requested " + layoutParams);
                        // Waiting for surfaceChanged call.
                        mLayoutChangeOngoing = true;
                        return;
                    }
                    mLayoutChangeOngoing = false;

                    Log.e(TAG, "xxxx 01  mViewport = "+mViewport);
                    // Set up the objects required for decoding
                    try {
                        mCodec = MediaCodec.createDecoderByType("video/avc");
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    MediaFormat format = MediaFormat.createVideoFormat(
                            "video/avc", mVideoSize.width(), mVideoSize.height());

                    // The touch scale maps view pixels to video pixels. For example, an 800x480
                    // video in a 1600x960 viewport gives 0.5 on both axes.
                    checkScale(mViewport.width(), mViewport.height());

                    mCodec.configure(format, mSurfaceView.getHolder().getSurface(), null, 0);
                    mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    mCodec.start();
                    mInputBuffers = mCodec.getInputBuffers();
                    mOutputThread = new DecodeOutputThread();
                    mOutputThread.start();
                    mOffset = new Rect(mViewport);

                    // Start decoding from our input queue.
                    mInputThread = new DecodeInputThread();
                    mInputThread.start();
                }
            }
        } else {
            if (!codecShouldBeRunning()) {
                // Both threads call into mCodec, so they are joined before the codec is stopped
                // and released. The thread code takes no lock on this renderer, so joining while
                // holding it does not wait on that lock.
                mInputThread.shutdown();
                mInputThread = null;
                mOutputThread.shutdown();
                mOutputThread = null;
                mInputBuffers = null;
                mCodec.stop();
                mCodec.release();
                mCodec = null;
            } else {
                // Codec already running; only update the touch scale.
                if ((mSurfaceFrame.right > 0) && (mSurfaceFrame.bottom > 0)) {
                    checkScale(mSurfaceFrame.right, mSurfaceFrame.bottom);
                }

            }
        }
    }

    private void updateSurface(Surface surface, int width, int height) {
        // The listener sees the old surface destroyed before the new one is reported.
        // onSurfaceCreated is sent even for zero sizes, which skip updateCodec.
        if (mSurface != null) {
            mListener.onSurfaceDestroyed(mLayoutChangeOngoing);
        }
        mSurface = surface;
        mSurfaceFrame.set(0, 0, width, height);
        if ((width > 0) && (height > 0)) {
            updateCodec();
        }
        mListener.onSurfaceCreated(width, height, mLayoutChangeOngoing);
    }

    /**
     * Queues a video frame for decoding. Frames received while stopped are ignored.
     */
    public synchronized void decodeBuffer(VideoFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException();
        }
        if (mState == RENDERER_STATE_NOT_STARTED) {
            throw new IllegalStateException();
        }
        if (mState == RENDERER_STATE_STOPPED) {
            Log.i(TAG, "Received frame when shutting down, ignoring.");
            return;
        }

        mPendingInputBuffers.add(frame);
    }

    /**
     * Handles data required to configure the decoder.
     */
    public synchronized void handleCodecConfig(byte[] config) {
        if (mState == RENDERER_STATE_NOT_STARTED) {
            throw new IllegalStateException();
        }
        if (mState == RENDERER_STATE_STOPPED) {
            Log.i(TAG, "Received codec config while shutting down. Ignoring.");
            return;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(config.length);
        byteBuffer.put(config);
        // The config data goes through the same FIFO as frames, so it reaches the decoder in
        // arrival order. It carries session id 0 and timestamp 0.
        VideoFrame videoFrame = new VideoFrame(0, 0L, byteBuffer);
        videoFrame.codecConfig = true;

        mPendingInputBuffers.add(videoFrame);
    }

    /**
     * Declares intent to start the stream with an initial frame size.
     */
    public synchronized void prepareStart(int width, int height) {
        mVideoSize = new Rect(0, 0, width, height);
        mState = RENDERER_STATE_RUNNING;
    }


    /**
     * Releases the surface, removes the surface callback and stops decoding.
     */
    public synchronized void release() {
        if (mSurface != null) {
            mSurface = null;
            mListener.onSurfaceDestroyed(false);
        }
        mSurfaceView.getHolder().removeCallback(mSurfaceCallback);

        stop();
    }

    /**
     * Signals the stream should start decoding if the surface has a valid size.
     */
    public synchronized void start() {
        if ((mSurfaceFrame.width() > 0) && (mSurfaceFrame.height() > 0)) {
            updateCodec();
        }
    }

    /**
     * Stops the stream from decoding any more frames.
     */
    public synchronized void stop() {

        // The state is set first so that updateCodec below sees it and releases the codec. The
        // cleared frames are never acked.
        mState = RENDERER_STATE_STOPPED;

        // Drop pending and unacknowledged frames.
        mPendingInputBuffers.clear();
        mQueuedInputBuffers.clear();

        clear();
        updateCodec();
    }

    /**
     * Transforms a motion event from the tablet's screen coordinates to the remote display's
     * coordinate system.
     */
    public MotionEvent transformMotion(MotionEvent event) {
        // Rescale, clamp to the video size and add the offset.
        int pointerCount = event.getPointerCount();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            event.getPointerProperties(i, properties[i]);
            pointerCoords[i] = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, pointerCoords[i]);
            pointerCoords[i].x *= mTouchXScale;
            pointerCoords[i].y *= mTouchYScale;

            float mOffsetLeft = 0;
            float mOffsetTop = 0;
            if (mOffset != null) {
                mOffsetLeft = mOffset.left;
                mOffsetTop = mOffset.top;
            }
            if (mVideoSize != null) {
                // The clamp is applied before the offset is added, so a result can exceed the
                // video size by the scaled offset. For example, scale 0.5, x 900 and offset left
                // 40 give 450 + 20 = 470.
                pointerCoords[i].x = Math.min(mVideoSize.right, Math.max(pointerCoords[i].x, 0))
                        + mOffsetLeft * mTouchXScale;
                pointerCoords[i].y = Math.min(mVideoSize.bottom, Math.max(pointerCoords[i].y, 0))
                        + mOffsetTop * mTouchYScale;
            }
        }

        // A new event is returned, and the input event is left unchanged.
        return MotionEvent.obtain(event.getDownTime(),
                event.getEventTime(),
                event.getAction(),
                pointerCount,
                properties,
                pointerCoords,
                event.getMetaState(),
                event.getButtonState(),
                event.getXPrecision(),
                event.getYPrecision(),
                event.getDeviceId(),
                event.getEdgeFlags(),
                event.getSource(),
                event.getFlags());
    }

    /*
     * Update variables mViewport for newly added surface view.
     *
     *  - By comparing the preview size and the video size, we decide mViewport's size.
     */
    public void updatePreviewSize(int width, int height) {
        ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();

        DisplayMetrics metrics = mSurfaceView.getContext().getResources().getDisplayMetrics();
        final boolean isPortrait = (metrics.widthPixels < metrics.heightPixels);

        Rect viewport = (isPortrait? port : landscape).viewport;
        Rect surfaceFrame = (isPortrait? port : landscape).previewSize;

        // update viewport,  for later used to se the surface view size.
        Log.e("AHU.Video", "updatePreviewSize old  mViewport = " + mViewport);

        // With no stored viewport for this orientation, the other orientation's preview size
        // supplies the reference aspect ratio. That preview size and mVideoSize must already be
        // set.
        if (viewport != null) {
            mViewport = new Rect(viewport);
        } else if (isPortrait) {
            surfaceFrame = landscape.previewSize;
        } else {
            surfaceFrame = port.previewSize;
        }

       Log.e("AHU.Video", "updatePreviewSize new  mViewport = " + mViewport +" surfaceFrame : "+surfaceFrame);

        // For example, in landscape at 1920x1080, with a stored 1080x1920 portrait preview and an
        // 800x480 video, this gives fixHeight 1080, a 1920x1152 view and extraHeight -72. The
        // viewport is then (0, -36, 1920, 1116), centred by -36 margins.
        if (viewport == null) {
            int newWidth;
            int newHeight;
            int fixHeight;
            int extraWidth;
            int extraHeight;
            int marginWidth;
            int marginHeight;
            Rect rectVideo = mVideoSize;
            float videoAspectRatio = (float) rectVideo.width() / rectVideo.height();
            float previewAspectRatio = (float) surfaceFrame.width() / surfaceFrame.height();

            newWidth = width;
            // fixHeight is the height that matches the reference aspect ratio at this width,
            // capped at the given height.
            fixHeight = (int) (newWidth / previewAspectRatio);
            if (fixHeight > height) fixHeight = height;

            float aspectWidth = 0;
            float aspectHeight = 0;

            Log.e("AHU.Video", "xxxx  surfaceFrame = "+surfaceFrame+ "  mSurfaceView.getWidth() = "+mSurfaceView.getWidth());

            aspectWidth = width;
            aspectHeight = fixHeight;

            if (isPortrait) {
                // In portrait, a video wider than the view is scaled by the width over the
                // reference preview width; otherwise it keeps its native size.
                if (rectVideo.width() > width) {
                    aspectWidth = (float)newWidth / surfaceFrame.width() * rectVideo.width();
                } else {
                    aspectWidth = rectVideo.width();
                }

                if (rectVideo.width() > width) {
                    aspectHeight = (float)newWidth / surfaceFrame.width() * rectVideo.height();
                } else {
                    aspectHeight = rectVideo.height();
                }
            } else {
                // In landscape, the video is fitted inside width x fixHeight while keeping its
                // aspect ratio.
                if (videoAspectRatio > previewAspectRatio) {
                    aspectHeight = (float)aspectWidth / videoAspectRatio;
                } else {
                    aspectWidth = (float)aspectHeight * videoAspectRatio;
                }
            }

            // This rounds to the nearest integer and then down to an even size, for example 853.3
            // to 852.
            newWidth = Math.round(aspectWidth) / 2 * 2;
            newHeight = Math.round(aspectHeight) / 2 * 2;
            extraWidth = width - newWidth;
            extraHeight = fixHeight - newHeight;
            Log.e("AHU.Video", "xxxx  fixWidth = "+width+"  fixHeight = "+fixHeight + " surfaceFrame: "+surfaceFrame);
            Log.e("AHU.Video", "xxxx  newWidth = "+newWidth+"  newHeight = "+newHeight + "  extraWidth = "+extraWidth+" extraHeight = "+extraHeight);

            // Calculate the margins
            marginWidth = extraWidth / 2;
            marginHeight = extraHeight / 2;
            mViewport = new Rect(marginWidth, marginHeight, width - marginWidth, (extraHeight>=0) ? (newHeight + marginHeight) : (fixHeight - marginHeight));
            Log.e("AHU.Video", "xxxx  mViewport = "+mViewport);

            layoutParams.width = newWidth;
            layoutParams.height = newHeight;

            // The stored preview size uses the capped height.
            height = fixHeight;
        } else {
            Log.e("AHU.Video", "xxxx  mViewport = "+mViewport);
            layoutParams.width = mViewport.width();
            layoutParams.height = mViewport.height();
        }

        if (isPortrait) {
            port.viewport = new Rect(mViewport);
            port.previewSize = new Rect (0, 0, width, height);
        } else {
            landscape.viewport = new Rect(mViewport);
            landscape.previewSize = new Rect (0, 0, width, height);
        }

        layoutParams.setMargins(mViewport.left, mViewport.top, mViewport.left, mViewport.top);
        mSurfaceView.setLayoutParams(layoutParams);

        // The codec is left alone here; only the surface frame and touch scale change.
        updateSurfaceSize(mViewport.width(), mViewport.height());
    }

    public void updateSurfaceSize(int width, int height) {
        mSurfaceFrame.set(0, 0, width, height);
        checkScale(mSurfaceFrame.right, mSurfaceFrame.bottom);
        Log.d(TAG, "updateSurfaceSize mSurfaceFrame: " + mSurfaceFrame + " mVideoSize :" + mVideoSize
                + "  scale: "+mTouchXScale + "," + mTouchYScale);
    }

    private boolean codecShouldBeRunning() {
        // The codec runs only between prepareStart and stop, and only while a surface exists.
        return (mState == RENDERER_STATE_RUNNING) && (mSurface != null);
    }

    public final class DecodeOutputThread extends Thread {
        private boolean mShutdownThread;

        public DecodeOutputThread() {
            super("ProjectionRenderer.DecodeOutputThread");
        }

        /** It is safe to call this multiple times. */
        public void shutdown() {
            synchronized (this) {
                mShutdownThread = true;
            }
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            while (true) {
                // Shutdown check
                synchronized (this) {
                    if (mShutdownThread) {
                        break;
                    }
                }

                // A 1 ms timeout means the shutdown flag is checked about every millisecond. Only
                // non-negative indices are buffers; other codes, such as a format change or
                // try-again, fall through and loop.
                int bufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 1_000);
                if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    continue;
                }
                if (bufferIndex >= 0) {
                    // One ack is sent per decoded output buffer, in queue order, so frames are
                    // matched by count rather than by identity.
                    ackFrame();

                    if (mVideoLatencyChecker != null) {
                        mVideoLatencyChecker.onDecodingFinish(bufferInfo.presentationTimeUs);
                    }

                    if (mFrameCounter != null) {
                        long videoLatency = (mVideoLatencyChecker != null) ? mVideoLatencyChecker.getLatestLatency() : 0;
                        long audioLatency = (mAudioLatencyChecker != null) ? mAudioLatencyChecker.getLatestLatency() : 0;
                        mFrameCounter.onRenderFrame(videoLatency, audioLatency);
                    }

                    // Passing true renders the buffer to the surface the codec was configured
                    // with.
                    mCodec.releaseOutputBuffer(bufferIndex, true);
                }
            }
        }
    }

    public final class DecodeInputThread extends Thread {
        private boolean mShutdownThread;

        public DecodeInputThread() {
            super("ProjectionRenderer.DecodeInputThread");
        }

        /** It is safe to call this multiple times. */
        public void shutdown() {
            synchronized (this) {
                mShutdownThread = true;
            }
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            VideoFrame frame = null;
            // Only the first buffer of the config data from handleCodecConfig is flagged as codec
            // config.
            boolean setCsdKey = false;

            while (true) {
                // Shutdown check
                synchronized (this) {
                    if (mShutdownThread)
                        break;
                }

                // Pull frame from input
                if (frame == null) {
                    try {
                        // The 200 ms timeout bounds how long shutdown() waits for this thread when
                        // no frames arrive, since shutdown() does not interrupt it.
                        frame = mPendingInputBuffers.poll(200, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // Use mShutdownThread to determine if the interrupt is expected.
                        synchronized (this) {
                            if (mShutdownThread) {
                                break;
                            }
                        }
                        throw new RuntimeException(e);
                    }

                    if (frame == null) {
                        continue;
                    }
                    setCsdKey = !frame.codecConfig;
                }

                // Prepare the frame for sending it to the decoder
                ByteBuffer data = frame.data;
                int bufferOffset = data.arrayOffset();
                // The length is taken from limit(), not remaining(), so the data must start at
                // position 0. This also covers the config buffer from handleCodecConfig, whose
                // position is left at its end by put. array() needs a heap-backed buffer.
                int bufferLength = data.limit();
                byte[] byteArray = data.array();
                // The codec carries this timestamp through to the output BufferInfo, which lets
                // the latency checker pair decode start with decode finish.
                long presentationTimeusecs = System.nanoTime()/1000;

                if (mVideoLatencyChecker != null) {
                    mVideoLatencyChecker.onDecodingStart(bufferLength, presentationTimeusecs);
                }

                // Copy the frame into the input buffer. If the frame is too big for the input buffer,
                // continue filling it again so that we can split one VideoFrame into multiple data copies
                while (bufferLength > 0) {
                    // This call to dequeueInputBuffer may block for up to 100ms if there are no available
                    // buffers, in which case it will return -1 if a buffer is still not available.
                    int bufferIndex = -1;
                    int retryCount = 0;

                    Trace.beginSection("dequeueInputBuffer");

                    while (true) {
                        // Try getting an input buffer. This will time out after DEQUEUE_BUFFER_WAIT_TIME_US.
                        try {
                            // An exception leaves bufferIndex at -1, so it counts as one failed
                            // try, the same as a timeout.
                            bufferIndex = mCodec.dequeueInputBuffer(DEQUEUE_BUFFER_WAIT_TIME_US);
                        } catch (Exception e) {
                        }
                        if (bufferIndex != -1) {
                            break;
                        }

                        retryCount++;
                        // That is eleven failed waits of up to 100 ms each, about 1.1 s in all,
                        // before giving up. The unsent frame is never added to
                        // mQueuedInputBuffers, and the ack sent here goes to the oldest queued
                        // frame.
                        if (retryCount > DEQUEUE_BUFFER_FAIL_MAX_RETRY) {
                            // We have attempted X times and the buffer is still not available!
                            // Lets just ack it and move on.
                            bufferIndex = -1;
                            Log.e(TAG, "dequeueInputBuffer failed, lost a frame.");
                            ackFrame();
                            break;
                        }
                    }

                    Trace.endSection();

                    if (bufferIndex == -1)
                        break;  // Failed to get input buffer. Abandon ship.

                    // Actually copy the bytes into the input buffer
                    ByteBuffer buf = mInputBuffers[bufferIndex];
                    int rangeMin = bufferOffset;
                    int rangeMax = bufferOffset + bufferLength;
                    // Frames larger than one codec input buffer are split. For example, 300,000
                    // bytes with 262,144-byte buffers go out as 262,144 then 37,856 bytes, all
                    // with the same presentation time.
                    int copyLength = Math.min(buf.capacity(), (rangeMax - rangeMin));
                    // rewind sets the position to 0, so after put, position() equals copyLength,
                    // which is passed as the queued size.
                    buf.rewind();
                    buf.put(byteArray, bufferOffset, copyLength);

                    // Queue up the buffers in the decoder.
                    Trace.beginSection("queueInputBuffer");

                    int flags = 0;
                    // Only the config data carries BUFFER_FLAG_CODEC_CONFIG; if it spans several
                    // codec buffers, only its first chunk is flagged.
                    if (!setCsdKey) {
                        flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                    }
                    mCodec.queueInputBuffer(bufferIndex, 0, buf.position(), presentationTimeusecs, flags);

                    Trace.endSection();
                    if (!setCsdKey) {
                        // A codec-config buffer yields no output buffer, so the output thread
                        // would never ack for it, and the ack is sent here instead. ackFrame takes
                        // the oldest entry of mQueuedInputBuffers, which does not yet hold this
                        // frame; on an empty queue it does nothing.
                        ackFrame();
                        setCsdKey = true;
                    }

                    bufferLength -= copyLength;
                    bufferOffset += copyLength;
                }

                // If we used up all of the currently pending frame, add the original container frame to
                // mQueuedInputBuffers so that we can ACK back to the source device.
                if (bufferLength == 0) {
                    mQueuedInputBuffers.add(frame);
                }

                // Return the frame shell to the frame buffer pool and reset our local reference to it.
                BufferPool.returnBuffer(frame.data);

                frame.data = null;
                // frame.data is cleared, so a frame kept in mQueuedInputBuffers only carries what
                // the ack needs.
                frame = null;
            }
        }
    }

    public Rect getRenderFrame() {
        // This returns the live Rect, so later updates show through it.
        return mSurfaceFrame;
    }

    public boolean isStarted() {
        return (mState == RENDERER_STATE_RUNNING);
    }

    public void setOffset(Rect offset) {
        mOffset = offset;
    }

}
