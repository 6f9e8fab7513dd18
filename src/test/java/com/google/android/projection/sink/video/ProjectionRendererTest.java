package com.google.android.projection.sink.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ProjectionRendererTest {
    private ProjectionRenderer renderer;

    @After
    public void tearDown() {
        if (renderer != null) {
            renderer.release();
        }
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void mapsATouchOnTheViewToVideoCoordinates() {
        ShadowMediaCodec.addDecoder("video/avc",
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new FrameLayout.LayoutParams(1600, 960));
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

        // The phone's video is 800x480; the view's surface comes up at 1600x960.
        renderer.prepareStart(800, 480);
        Surface surface = new Surface(new SurfaceTexture(false));
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, 0, 1600, 960);
        }
        assertTrue(renderer.isStarted());

        MotionEvent touch = renderer.transformMotion(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 800, 480, 0));
        assertEquals(400f, touch.getX(), 0.01f);
        assertEquals(240f, touch.getY(), 0.01f);
        // Touches outside the video are held at its edges.
        touch = renderer.transformMotion(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1700, -5, 0));
        assertEquals(800f, touch.getX(), 0.01f);
        assertEquals(0f, touch.getY(), 0.01f);
    }
}
