/*
 * Runnable used on the UI thread for two jobs, chosen by mode. In mode 0, width and height carry
 * video focus values. When the focus is not VIDEO_FOCUS_PROJECTED and the second value is 0, it
 * sends command 133 with the single argument 3 over the service's autoServer connection. In any
 * other mode they are a size: if the touch screen is enabled, the size is logged next to the
 * surface view's size and passed to the renderer's preview size.
 */
package app.auto;

import com.google.android.projection.protocol.VideoSink;
import com.google.android.projection.sink.video.ProjectionRenderer;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.auto.AutoFragment;

import app.ipc.KeepAliveConnection;
import app.util.Logger;

public final class ProjectionSizeTask implements Runnable {
    public final int mode;
    /**
     * Typed as Object because only the default branch casts it to AutoFragment, so mode-0 callers
     * may pass any object; ProjectionListenerImpl passes itself.
     */
    public final Object fragment;
    public final int width;
    public final int height;

    @Override
    public final void run() {
        switch (mode) {
            // mode 0: video focus mode changed, otherwise: refresh the preview size
            case 0: {
                // A non-projected focus with 0 as the second value sends the command. A projected
                // focus, or any non-zero second value, returns without doing anything.
                if (width != VideoSink.VIDEO_FOCUS_PROJECTED&& height ==0) {
                    KeepAliveConnection connection = CarLink.me.getService().autoServer;
                    int[] values = {3};
                    connection.sendCommand(0, 133, values, null, null);
                    return;
                }
                return;
            }
            default:{
                final AutoFragment autoFragment = (AutoFragment) fragment;
                if (autoFragment.screenSettingsStore.isTouchScreenEnabled()) {
                    int surfaceWidth = autoFragment.surfaceView.getWidth();
                    int surfaceHeight = autoFragment.surfaceView.getHeight();
                    Logger.logError("HDL", String.format("0101 Auto width: %d, height: %d surfaceViewW: %d, surfaceViewH: %d", new Object[]{width, height, surfaceWidth, surfaceHeight}));
                    ProjectionRenderer renderer = autoFragment.projectionRenderer;
                    // The renderer is null-checked but surfaceView above is not, so this branch
                    // expects the surface view to exist.
                    if (renderer != null) {
                        renderer.updatePreviewSize(width, height);
                    }
                }
                return;
            }
        }
    }

    /**
     * The parameter order is object, width, height, with mode last.
     */
    public ProjectionSizeTask( Object object, int n, int n2,int mode) {
        this.mode = mode;
        fragment = object;
        width = n;
        height = n2;
    }

}
