/*
 * Renderer callbacks for an AutoFragment. Each rendered frame is acknowledged to the
 * GalIntegration main display video sink, and surface creation schedules a delayed day/night
 * refresh.
 */
package app.auto;

import com.google.android.projection.sink.GalIntegration;
import com.google.android.projection.sink.video.ProjectionRenderer;
import com.valdetra.carlink.auto.AutoFragment;

public final class RendererListener implements ProjectionRenderer.Listener {
    public final AutoFragment fragment;

    public RendererListener(AutoFragment autoFragment) {
        this.fragment = autoFragment;
    }

    @Override
    public final void onFrameRendered(int i) {
        // The check and the ack both run under the fragment's stateLock; with no integration the
        // frame goes unacknowledged.
        synchronized (fragment.stateLock) {
            GalIntegration galIntegration = fragment.galIntegration;
            if (galIntegration != null) {
                galIntegration.mainDisplayVideoSink.ackFrames(i, 1);
            }
        }
    }

    @Override
    public final void onSurfaceCreated(int i, int i2, boolean z) {
        // The refresh runs on the fragment's main handler 1000 ms after creation; the size and
        // flag arguments are ignored.
        fragment.mainHandler.postDelayed(new AutoRefreshTask(this), 1000L);
    }

    @Override
    public final void onSurfaceDestroyed(boolean z) {
    }
}
