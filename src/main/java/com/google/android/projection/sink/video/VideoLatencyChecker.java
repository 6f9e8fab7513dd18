package com.google.android.projection.sink.video;

import android.view.MotionEvent;

/**
 * This class is for "video" latency testing purpose.
 *
 * <p>Usage: User input must be reported to {@link #onInputEvent(MotionEvent)};before and
 * after the corresponding frame decoding, {@link #onDecodingStart(int, long)} and {@link
 * #onDecodingFinish(long)} should be called for latency testing
 */
public class VideoLatencyChecker {

    /**
     * Each check runs from the first non-DOWN input event to the end of decoding the first frame
     * that is large enough. That frame must be more than FRAME_SIZE_MULTIPLIER times the running
     * average and also above FRAME_SIZE_THRESHOLD.
     */
    private static final String TAG = "AHU.VIDEO";
    private static final boolean DBG = false;

    private static final int NUM_FRAMES_FOR_AVERAGE_SIZE = 2;
    private static final int FRAME_SIZE_MULTIPLIER = 4;
    private static final int FRAME_SIZE_THRESHOLD = 4096;
    private static final int NO_LATENCY_CHECK_PERIOD = 2;
    private static final long LATENCY_IGNORE_ABOVE_THIS = 500;
    private final int[] mFrameSizes = new int[NUM_FRAMES_FOR_AVERAGE_SIZE];
    private long mDecodingStartTimeMs;
    private int mCurrentFrameLocation = 0;
    private int mAverageFrameSize = 0;
    private int mFrameSize = 0;
    private int mNoLatencyCheckCounter = 0;
    private long mInputEventTimeMsVideo = 0;
    private long mPresentationTimeUs = 0;
    private boolean mVideoLatencyCheckOngoing = false;
    private long mLatestVideoLatency = 0;

    /**
     * Call this method upon receiving user input; input without proper action will not be included
     * in latency testing.
     */
    public synchronized void onInputEvent(MotionEvent event) {
        // A new touch resets any pending check and the skip window. Only the MOVE or UP events
        // that follow it can start timing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mVideoLatencyCheckOngoing = false;
            mNoLatencyCheckCounter = 0;
            return;
        }

        long eventTime = System.currentTimeMillis();
        // Use only first event
        if (!mVideoLatencyCheckOngoing) {
            // Later events in the same gesture do not move the start time, so latency is always
            // counted from the first one.
            mInputEventTimeMsVideo = eventTime;
            mVideoLatencyCheckOngoing = true;
        }
    }

    /**
     * Call this method before starting decoding video frame; video average frame size and latency
     * will be calculated by this method.
     *
     * @param frameSize size of this frame
     * @param presentationTimeUs presentation time of this frame
     */
    public synchronized void onDecodingStart(int frameSize, long presentationTimeUs) {
        // After a large frame is timed, the next NO_LATENCY_CHECK_PERIOD (2) frames are skipped
        // entirely. They are neither timed nor added to the average.
        if (mNoLatencyCheckCounter > 0) {
            --mNoLatencyCheckCounter;
        } else if (mAverageFrameSize > 0
                && mVideoLatencyCheckOngoing
                && (frameSize > mAverageFrameSize * FRAME_SIZE_MULTIPLIER)
                && (frameSize > FRAME_SIZE_THRESHOLD)) {
            mDecodingStartTimeMs = System.currentTimeMillis();
            mPresentationTimeUs = presentationTimeUs;
            mNoLatencyCheckCounter = NO_LATENCY_CHECK_PERIOD;
            mFrameSize = frameSize;
        } else {
            // This keeps the mean of the last two sizes by adding half the change. For example,
            // slots {1000, 2000} give an average of 1500; a new 3000 replaces 1000, giving 1500 +
            // 1000 = 2500. Integer division truncates.
            mAverageFrameSize =
                    mAverageFrameSize + (frameSize - mFrameSizes[mCurrentFrameLocation]) / 2;
            mFrameSizes[mCurrentFrameLocation] = frameSize;
            // The two slots are used as a ring, so the oldest size is always the one replaced.
            ++mCurrentFrameLocation;
            if (mCurrentFrameLocation >= NUM_FRAMES_FOR_AVERAGE_SIZE) {
                mCurrentFrameLocation = 0;
            }
        }
    }

    /**
     * Call this method after video frame is decoded; video latency will be calculated.
     *
     * @param presentationTimeUs presentation time of the frame
     */
    public synchronized void onDecodingFinish(long presentationTimeUs) {
        // Only the frame recorded in onDecodingStart ends the check. Latency is measured from the
        // input event, not from the start of decoding.
        if (presentationTimeUs == mPresentationTimeUs) {
            mLatestVideoLatency = System.currentTimeMillis() - mInputEventTimeMsVideo;
            mVideoLatencyCheckOngoing = false;
            mInputEventTimeMsVideo = 0;
        }
    }

    /** get latest latency test result. */
    public synchronized long getLatestLatency() {
        // if latency is too big, just set it to zero
        return (mLatestVideoLatency > LATENCY_IGNORE_ABOVE_THIS) ? 0 : mLatestVideoLatency;
    }
}
