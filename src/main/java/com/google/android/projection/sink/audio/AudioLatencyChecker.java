/*
 * Measures the delay from a touch to decoded audio. onInputEvent starts a check for every event
 * except ACTION_DOWN and stamps the wall-clock time. onReceived stores the presentation time of
 * the first buffer after that, and onDecoded ends the check when the same buffer is decoded.
 */
package com.google.android.projection.sink.audio;

import android.view.MotionEvent;

public class AudioLatencyChecker {
    private long mInputEventTimeMs = 0;
    private boolean mLatencyCheckOngoing = false;
    private long mLastPresentationTimeUs;
    private long mLatestLatency;

    private static final int MIN_AUDIO_LATENCY = 100;

    public synchronized void onDecoded(long presentationTimeUs) {
        // A timestamp of 0 means no buffer has been captured, so it can never end a check.
        if (presentationTimeUs == mLastPresentationTimeUs &&
                mLatencyCheckOngoing && presentationTimeUs != 0) {
            mLatencyCheckOngoing = false;
            long latency = System.currentTimeMillis() - mInputEventTimeMs;
            // Results of 100 ms or less are dropped; an 80 ms measurement leaves the previous
            // value in place.
            if (latency > MIN_AUDIO_LATENCY) {
                mLatestLatency = latency;
            }
            mLastPresentationTimeUs = 0;
        }
    }

    public synchronized void onInputEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLatencyCheckOngoing = false;
            return;
        }
        mInputEventTimeMs = System.currentTimeMillis();
        mLastPresentationTimeUs = 0;
        mLatencyCheckOngoing = true;
    }

    public synchronized void onReceived(long presentationTimeUs) {
        if (mLastPresentationTimeUs == 0) {
            mLastPresentationTimeUs = presentationTimeUs;
        }
    }

    public synchronized long getLatestLatency() {
        return mLatestLatency;
    }
}
