/*
 * Forwards touches on the projection surface to the phone. When the touch screen setting is off,
 * events are consumed and dropped. Otherwise, while both a GalIntegration and a renderer exist,
 * the renderer maps the event into projection coordinates under stateLock. The original event is
 * fed to the latency checkers, and the mapped event is sent through the main display input source.
 */
package app.auto;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.projection.sink.video.ProjectionRenderer;
import com.google.android.projection.sink.video.VideoLatencyChecker;
import com.valdetra.carlink.auto.AutoFragment;

public final class TouchForwarder implements View.OnTouchListener {
    public final AutoFragment fragment;

    public TouchForwarder(AutoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (!fragment.screenSettingsStore.isTouchScreenEnabled()) {
            // Returning true consumes the event in every path, so no other listener or view
            // receives it.
            return true;
        }
        // Holding stateLock stops DisconnectRunnable from destroying and clearing galIntegration
        // between this null check and sendTouchEvent.
        synchronized (this.fragment.stateLock) {
            if (this.fragment.galIntegration != null) {
                ProjectionRenderer projectionRenderer = this.fragment.projectionRenderer;
                if (projectionRenderer != null) {
                    // the latency checkers see the original event, the phone gets the transformed copy
                    MotionEvent transformedEvent = projectionRenderer.transformMotion(motionEvent);
                    VideoLatencyChecker videoLatencyChecker = this.fragment.videoLatencyChecker;
                    if (videoLatencyChecker != null) {
                        videoLatencyChecker.onInputEvent(motionEvent);
                    }
                    if (this.fragment.audioLatencyChecker != null) {
                        this.fragment.audioLatencyChecker.onInputEvent(motionEvent);
                    }
                    this.fragment.galIntegration.mainDisplayInputSource.sendTouchEvent(transformedEvent);
                    // Only the transformed event is recycled here; the original motionEvent is
                    // left to the framework that delivered it.
                    transformedEvent.recycle();
                }
            }
        }
        return true;
    }
}
