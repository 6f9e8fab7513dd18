/*
 * Runs ProjectionRenderer against a SurfaceView under Robolectric with a shadow video/avc decoder
 * that copies input to output, driving the surface lifecycle by calling the view's SurfaceHolder
 * callbacks by hand. The start helper registers the decoder, builds the renderer for an 800x480
 * stream, calls prepareStart and then reports the surface size, so each test begins with a started
 * renderer. The tests cover mapping touches from view to video coordinates, fitting a portrait
 * preview and restoring the layout on stop, and which queued buffers carry the codec-config flag
 * across a loss of the surface.
 */
package com.google.android.projection.sink.video;

import static com.valdetra.carlink.StartedService.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.projection.protocol.VideoFrame;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ProjectionRendererTest {
    private ProjectionRenderer renderer;

    /**
     * Releases the renderer and clears the shadow codecs so a decoder registered by one test is
     * not seen by the next.
     */
    @After
    public void tearDown() {
        if (renderer != null) {
            renderer.release();
        }
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * Set by start and reused by surfaceChanged and by the surface-loss test to replay callbacks
     * against the same view and holder.
     */
    private SurfaceView view;
    private ShadowSurfaceView.FakeSurfaceHolder holder;

    /** Starts an 800x480 phone video on a view whose surface comes up at the given size. */
    private void start(int width, int height) {
        // The decoder's processor copies each input buffer to the output unchanged, so decoding
        // runs without real frames; the two 65536 values are its input and output buffer sizes.
        ShadowMediaCodec.addDecoder("video/avc",
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        view = new SurfaceView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        renderer = new ProjectionRenderer(view, null, new ProjectionRenderer.Listener() {
            @Override
            public void onFrameRendered(int sessionId) {
            }

            @Override
            public void onSurfaceCreated(int width, int height, boolean layoutChangeOngoing) {
            }

            @Override
            public void onSurfaceDestroyed(boolean layoutChangeOngoing) {
            }
        }, new DimensionUtils.ScreenSettings(800, 480, 160, 160, true), null, null);

        // prepareStart gets the stream size before any surface callback; surfaceChanged below then
        // supplies the surface, after which the renderer is expected to report isStarted.
        renderer.prepareStart(800, 480);
        Surface surface = new Surface(new SurfaceTexture(false));
        // The override makes the holder hand the renderer a Surface backed by a SurfaceTexture.
        holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        surfaceChanged(width, height);
    }

    private void surfaceChanged(int width, int height) {
        // Calls every callback registered on the view's holder, passing the overriding holder so
        // the renderer receives the textured surface.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, 0, width, height);
        }
    }

    @Test
    public void mapsATouchOnTheViewToVideoCoordinates() {
        // The phone's video is 800x480; the view's surface comes up at 1600x960.
        start(1600, 960);
        assertTrue(renderer.isStarted());

        // The surface is twice the video size each way, so a touch at (800, 480) on the view maps
        // to (400, 240) in the video.
        MotionEvent touch = renderer.transformMotion(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 800, 480, 0));
        assertEquals(400f, touch.getX(), 0.01f);
        assertEquals(240f, touch.getY(), 0.01f);
        // Touches outside the video are held at its edges.
        touch = renderer.transformMotion(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1700, -5, 0));
        // (1700, -5) is clamped: x beyond the 1600 width becomes 800, the video's right edge, and
        // the negative y becomes 0.
        assertEquals(800f, touch.getX(), 0.01f);
        assertEquals(0f, touch.getY(), 0.01f);
    }

    @Test
    public void aPortraitViewOfALandscapeStreamFitsTheVideoAndStopRestoresTheView() {
        start(1600, 960);
        // The display is portrait: 320 wide, with the landscape surface as the reference, the
        // 800x480 video becomes 160x96, centred in the 320x192 band.
        renderer.updatePreviewSize(320, 470);
        // The view's own layout is rewritten: 96 high with a top margin of 48, since (192 - 96) /
        // 2 = 48.
        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(96, layout.height);
        assertEquals(48, layout.topMargin);
        // getRenderFrame reports the same fitted height as the layout.
        assertEquals(96, renderer.getRenderFrame().height());

        // stop puts the view back to the full 320 width with no side margin.
        renderer.stop();
        layout = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(320, layout.width);
        assertEquals(0, layout.rightMargin);
    }

    /** Records the flags of each buffer that the renderer queues. */
    @Implements(MediaCodec.class)
    public static class FlagRecordingCodec extends ShadowMediaCodec {
        /**
         * Static and copy-on-write because buffers may be queued on another thread than the
         * test's, which polls the size through awaitUntil; the test clears it before use.
         */
        static final List<Integer> queuedFlags = new CopyOnWriteArrayList<>();

        @Override
        @Implementation
        protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            queuedFlags.add(flags);
            // Records the flags and then delegates, so decoding carries on as with the plain
            // shadow.
            super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        }
    }

    @Test
    @Config(shadows = FlagRecordingCodec.class)
    public void onlyTheCodecConfigIsQueuedAsSuchAlsoAfterTheSurfaceComesBack() throws Exception {
        // Cleared first because the static list outlives any single test.
        FlagRecordingCodec.queuedFlags.clear();
        start(1600, 960);
        // The config bytes go in through handleCodecConfig and the first frame through
        // decodeBuffer; both are queued before the surface goes away.
        renderer.handleCodecConfig(new byte[]{0, 0, 0, 1, 103});
        renderer.decodeBuffer(new VideoFrame(1, 1L, ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 101})));
        awaitUntil(() -> FlagRecordingCodec.queuedFlags.size() == 2);
        // the surface goes and comes back while the phone streams on
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            // The surface is destroyed mid-stream; the following surfaceChanged brings it back at
            // the same size.
            callback.surfaceDestroyed(holder);
        }
        surfaceChanged(1600, 960);
        renderer.decodeBuffer(new VideoFrame(1, 2L, ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 65})));
        awaitUntil(() -> FlagRecordingCodec.queuedFlags.size() == 3);

        // Three entries with only the first flagged: after the surface returns only the new frame
        // is queued, with flags 0, so the config is not queued again and no frame is tagged as
        // config.
        assertEquals(Arrays.asList(MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0, 0), FlagRecordingCodec.queuedFlags);
    }
}
