/*
 * Receives video stream events from the GAL video sink and drives the fragment's
 * projectionRenderer. Codec config and frames go straight to the renderer. A source config change
 * prepares it with the new size, and a StartTask is posted to the main handler only while the
 * fragment is resumed. Focus requests and focus mode changes run on the UI thread as
 * VideoFocusRequest and ProjectionSizeTask, and they are dropped when the fragment has no
 * activity.
 */
package app.auto;

import android.app.AlertDialog;
import android.util.Log;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.VideoFrame;
import com.google.android.projection.protocol.VideoSink;
import com.valdetra.carlink.auto.AutoFragment;

public final class ProjectionListenerImpl extends VideoSink.ProjectionListener {
    public AlertDialog dialog;
    public final AutoFragment fragment;

    public ProjectionListenerImpl(AutoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCodecSetup(int n) {
    }

    @Override
    public final void onCodecConfig(byte[] byArray) {
        // projectionRenderer is not null-checked here or in onProjectionUpdate, so it must exist
        // before the sink delivers config or frames.
        this.fragment.projectionRenderer.handleCodecConfig(byArray);
    }

    @Override
    public final void onProjectionUpdate(VideoFrame videoFrame) {
        this.fragment.projectionRenderer.decodeBuffer(videoFrame);
    }

    @Override
    public final void onSourceVideoConfigChanged(int n, int n2, Protos.VideoConfiguration videoConfiguration) {
        this.fragment.projectionRenderer.prepareStart(n, n2);
        // When the fragment is not resumed, the renderer still gets the new size, but no StartTask
        // is posted from here.
        if (this.fragment.isResumed()) {
            this.fragment.mainHandler.post(new StartTask(this));
        }
        Log.d("AHU.MAIN_ACTIVITY", "======================>> onSourceVideoConfigChanged");
    }

    @Override
    public final void onVideoFocusRequest(int n, int n2) {
        Log.d("AHU.MAIN_ACTIVITY", "======================>> onVideoFocusRequest focus : " + n + " reason : " + n2);
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(new VideoFocusRequest(this, n, n2));
    }

    @Override
    public final void onVideoFocusModeChange(int n, int n2) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        // Mode 0 selects the focus-mode branch of ProjectionSizeTask, where n and n2 are stored in
        // its width and height fields.
        this.fragment.getActivity().runOnUiThread(new ProjectionSizeTask(this, n, n2,0));
    }
}
