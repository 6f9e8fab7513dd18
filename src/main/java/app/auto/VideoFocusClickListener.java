/*
 * Grant handler for the video focus dialog. It applies the request's display id and focus mode to
 * the fragment's main display video sink and ignores which button index arrived.
 */
package app.auto;

import android.content.DialogInterface;

import com.google.android.projection.protocol.VideoSink;

public final class VideoFocusClickListener implements DialogInterface.OnClickListener {
    public final VideoFocusRequest request;

    public VideoFocusClickListener(VideoFocusRequest request) {
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        VideoFocusRequest videoFocusRequest = request;

        VideoSink videoSink = videoFocusRequest.owner.fragment.galIntegration.mainDisplayVideoSink;

        videoSink.setVideoFocus(videoFocusRequest.displayId, videoFocusRequest.focusMode, false);
    }
}
