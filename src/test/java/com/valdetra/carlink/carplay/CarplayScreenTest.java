/*
 * Runs CarLinkService against a registered CarPlay daemon, with local sockets and the surface
 * holder replaced by shadows, and checks the CarPlay fragment's screen switching, touch
 * forwarding, overlay fade and the app-side video path. start resets process singletons, moves the
 * video socket into a temporary folder and sets the size and codec properties, all before the
 * service is created. showCarplay walks the link through the daemon's commands and state reports
 * in a fixed order before building MainActivity. The last two tests drive VideoReceiver directly
 * over its socket and check how the byte stream is cut into frames and how a blocked reader ends.
 */
package com.valdetra.carlink.carplay;

import com.valdetra.carlink.FreshProcess;
import static com.valdetra.carlink.StartedService.awaitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import app.audio.VideoReceiver;
import app.carlink.CarLinkNmeaListener;
import app.link.LinkInfo;
import carplay.CarplayDaemon;
import carplay.ShadowLocalServerSocket;
import carplay.ShadowLocalSocket;
import carplay.ShadowSurfaceHolderView;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.MainActivity;
import com.valdetra.carlink.fragment.CarplayFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The CarPlay screen: touches, the overlay, the app-side video decode and its frame splitting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalServerSocket.class, ShadowLocalSocket.class, ShadowSurfaceHolderView.class})
public class CarplayScreenTest {
    // A new folder for each test gives each run its own socket path.
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CarplayDaemon daemon;
    private CarLinkService service;
    private ActivityController<MainActivity> activity;

    @Before
    public void start() throws Exception {
        daemon = CarplayDaemon.register();
        FreshProcess.reset();
        // The tests connect to this same name through CarplayDaemon.connectVideo.
        VideoReceiver.socketName = tmp.getRoot() + "/mysocket";
        SystemProperties.set("persist.lsec.cp.nativecodec", "0");
        SystemProperties.set("sys.carlink.size.width", "1280");
        SystemProperties.set("sys.carlink.size.height", "720");
        service = Robolectric.buildService(CarLinkService.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
    }

    /** Links the phone as the daemon reports it, then the app comes up on the CarPlay screen. */
    private CarplayFragment showCarplay() throws Exception {
        CarLink.me.getAppModel().leftHandDrive.setValue(1);
        // The idle and the wait together make sure command 215 reached the daemon before the clock
        // moves nine seconds further.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        awaitUntil(() -> !daemon.commands(215).isEmpty());
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        SystemProperties.set("sys.fyt.carplay", "1");
        // Put in the daemon's result table for command 227 before the link dispatch below.
        daemon.results.put(227, 129);
        CarLink.me.getAppModel().autoWired.setValue(true);
        // A USB link of type 7 must make the service send command 200 to the daemon, which
        // awaitUntil waits for across threads.
        CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, 7, 1));
        awaitUntil(() -> !daemon.commands(200).isEmpty());
        // States 1 then 4 are reported with 300 ms between them, and the activity is built only
        // after that, so it opens on the CarPlay fragment.
        daemon.linkState(1);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        daemon.linkState(4);
        ShadowLooper.idleMainLooper();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return activity.get().getCarplayFragment();
    }

    @Test
    public void linkStatesSwitchBetweenTheCarplayAndTheLogoScreens() throws Exception {
        CarplayFragment carplay = showCarplay();
        assertTrue(carplay.isVisible());
        // a link message of type 0 leaves the session running
        daemon.linkMessage(0, "iPhone", "");
        ShadowLooper.idleMainLooper();
        assertTrue(CarLink.me.isAppRunning() && carplay.isVisible());
        // A link state of 0 from the daemon brings back the logo fragment and hides the CarPlay
        // one.
        daemon.linkState(0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.get().logoFragment.isVisible());
        assertFalse(carplay.isVisible());
    }

    @Test
    public void touchesGoToTheDaemonInVideoCoordinatesAndTheOverlayFades() throws Exception {
        CarplayFragment fragment = showCarplay();
        CarplayView view = fragment.getCarplayView();
        assertTrue(fragment.isResumed());
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Points scale from the view's size to 1920 by 1080; for a 1280 by 720 view, x 640 becomes
        // 960 and y 180 becomes 270.
        int tx = (int) (x * (1920f / view.getWidth())), ty = (int) (y * (1080f / view.getHeight()));
        // The first six ints of command 202 are the scaled point with 1, then the same point with
        // 0.
        assertArrayEquals(new int[]{tx, ty, 1, tx, ty, 0}, daemon.commands(202).get(0).ints);
        assertTrue(tx >= 959 && ty >= 269);
        // the overlay covers the screen while paused and fades out after a resume
        activity.pause();
        assertEquals(View.VISIBLE, fragment.overlay.getVisibility());
        assertEquals(1f, fragment.overlay.getAlpha(), 0.01f);
        activity.resume();
        assertEquals(View.VISIBLE, fragment.overlay.getVisibility());
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertEquals(0f, fragment.overlay.getAlpha(), 0.01f);
    }

    @Test
    public void appSideDecodeFeedsTheDaemonsFramesToTheCodecOnTheViewsSurface() throws Exception {
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        // Copies each input buffer's remaining bytes into decoded, so the test sees exactly what
        // the app queued to the codec.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> {
                    byte[] frame = new byte[in.remaining()];
                    in.get(frame);
                    decoded.add(frame);
                }));
        CarplayFragment fragment = showCarplay();
        CarplayView view = fragment.getCarplayView();
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // Calling every callback's surfaceCreated by hand gives the app the view's surface to
        // decode onto.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        try (SocketChannel video = CarplayDaemon.connectVideo(VideoReceiver.socketName)) {
            // One frame of three bytes is sent; the codec must receive it with the start code 0 0
            // 0 1 in front.
            video.write(ByteBuffer.wrap(CarplayDaemon.frame(new byte[]{0x67, 1, 2})));
            awaitUntil(() -> !decoded.isEmpty());
        }
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 1, 2}, decoded.get(0));
    }

    @Test
    public void streamIsSplitIntoFramesByLengthAndStartCodeAcrossReads() throws Exception {
        VideoReceiver receiver = new VideoReceiver();
        receiver.start();
        byte[] one = CarplayDaemon.frame(new byte[]{0x65, 9, 9, 9});
        byte[] two = CarplayDaemon.frame(new byte[]{0x41, 7});
        byte[] bad = {4, 0, 0, 0, 0, 0, 0, 1};
        try (SocketChannel video = CarplayDaemon.connectVideo(VideoReceiver.socketName)) {
            // The first write holds frame one, the eight bytes and the first three bytes of frame
            // two; the rest comes 50 ms later, so the receiver must keep a partial frame across
            // reads.
            ByteBuffer first = ByteBuffer.allocate(one.length + bad.length + 3);
            first.put(one).put(bad).put(two, 0, 3).flip();
            video.write(first);
            Thread.sleep(50);
            video.write(ByteBuffer.wrap(two, 3, two.length - 3));
            awaitUntil(() -> receiver.queue.size() >= 2);
        }
        // the stream's end stops its reading thread
        Thread reading = receiver.receiver;
        reading.join(2000);
        assertFalse(reading.isAlive());
        // Nothing from the eight bytes in between is queued ahead of frame two, and each frame is
        // its payload behind 0 0 0 1.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, 9, 9, 9}, (byte[]) receiver.queue.poll());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x41, 7}, (byte[]) receiver.queue.poll());
        receiver.running = false;
        receiver.stopReceiver();
    }

    @Test
    public void aReaderWaitingOnAFullQueueEndsQuietlyWhenTheStreamIsStopped() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception thrown out of the reading thread lands in uncaught, and the last check
        // requires none.
        Thread.setDefaultUncaughtExceptionHandler((thread, thrown) -> uncaught.add(thrown));
        VideoReceiver receiver = new VideoReceiver();
        receiver.start();
        byte[] one = CarplayDaemon.frame(new byte[]{0x41, 7});
        // Enough frames are written for the queue's remaining capacity to reach zero, so the
        // reader still has frames to add when it is stopped.
        ByteBuffer frames = ByteBuffer.allocate(one.length * 10001);
        while (frames.hasRemaining()) frames.put(one);
        frames.flip();
        try (SocketChannel video = CarplayDaemon.connectVideo(VideoReceiver.socketName)) {
            video.write(frames);
            awaitUntil(() -> receiver.queue.remainingCapacity() == 0);
            Thread reading = receiver.receiver;
            receiver.stopReceiver();
            reading.join(2000);
            assertFalse(reading.isAlive());
        } finally {
            receiver.running = false;
            // Restored in finally so the replacement handler cannot reach later tests even when an
            // assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), uncaught);
    }
}
