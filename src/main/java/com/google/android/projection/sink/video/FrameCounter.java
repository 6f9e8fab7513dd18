/*
 * Counts rendered frames and, once at least half a second has passed since the counting window
 * began, posts the frame rate and the given video and audio latencies to a TextView. The Handler
 * uses the looper of the thread that built this object, so the text is set on that thread.
 */
package com.google.android.projection.sink.video;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.TextView;

/** Measures the fps */
public final class FrameCounter {

  private static final boolean DBG = false;
  private static final String TAG = "AHU.VIDEO";

  private static final int MIN_UPDATE_PERIOD_MS = 500;  // 0.5 second.

  private final StringBuffer mFpsStringBuffer = new StringBuffer();
  private final Handler handler = new Handler();
  private final TextView mFpsTextView;
  private int numFramesMeasured;
  private long measureStartTime;
  private long lastFrame;

  public FrameCounter(TextView fpsView) {
    mFpsTextView = fpsView;
  }

  public void onRenderFrame(long videoLatency, long audioLatency) {
    long now = SystemClock.elapsedRealtime();
    // The first call has no window yet, so it only starts one.
    if (lastFrame != 0) {
      long elapsed = now - measureStartTime;
      if (elapsed >= MIN_UPDATE_PERIOD_MS) {
        // For example, 30 frames over 600 ms gives 50.0 fps.
        float fps = (float) (1000.0 * numFramesMeasured / elapsed);
        final String fpsString = mFpsStringBuffer.append("FPS: ").append(fps)
            .append(", v-lat ").append(videoLatency)
            .append(", a-lat ").append(audioLatency).toString();
        // Empties the shared buffer so the next report starts blank.
        mFpsStringBuffer.delete(0, fpsString.length());
        handler.post(new Runnable() {
          @Override
          public void run() {
            mFpsTextView.setText(fpsString);
            mFpsTextView.invalidate();
          }
        });

        numFramesMeasured = 0;
      }
    }
    // After a report, the current frame begins the new window.
    if (numFramesMeasured == 0) {
      measureStartTime = now;
    }
    ++numFramesMeasured;
    lastFrame = now;
  }
}
