/*
 * Handles a video focus request for one display. If the fragment's screen settings ask for
 * confirmation, a dialog lets the user grant it; otherwise focus is set at once.
 */
package app.auto;

import android.app.AlertDialog;

import com.google.android.projection.protocol.VideoSink;

public final class VideoFocusRequest implements Runnable {
    public final int displayId;
    public final int focusMode;

    public final ProjectionListenerImpl owner;

    public VideoFocusRequest(ProjectionListenerImpl projectionListenerImpl, int i, int i2) {
        this.owner = projectionListenerImpl;
        this.displayId = i;
        this.focusMode = i2;
    }

    @Override
    public final void run() {
        ProjectionListenerImpl projectionListenerImpl = owner;

        if (projectionListenerImpl.fragment.screenSettingsStore.showVideoFocusDialog()) {
            // The dialog is built once and cached on the owner, so later requests reuse it.
            if (projectionListenerImpl.dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(projectionListenerImpl.fragment.getActivity());

                builder.setMessage("Phone has requested video focus").setTitle("Video Focus Request From Phone").setPositiveButton("Grant", new VideoFocusClickListener(this)).setNegativeButton("Deny", null);

                projectionListenerImpl.dialog = builder.create();
            }

            // The Grant button is rebound on each run, so a reused dialog applies this request's
            // values rather than the first request's. Deny has no listener and only dismisses.
            projectionListenerImpl.dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Grant", new VideoFocusClickListener(this));
            projectionListenerImpl.dialog.show();
        } else {
            VideoSink videoSink = projectionListenerImpl.fragment.galIntegration.mainDisplayVideoSink;

            videoSink.setVideoFocus(displayId, focusMode, false);
        }
    }
}
