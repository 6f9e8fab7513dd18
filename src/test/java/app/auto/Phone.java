package app.auto;

import static org.junit.Assert.fail;

import com.google.android.projection.receiverlib.ShadowGalReceiver;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The phone's side of a projection link in the auto tests: it writes frames of the native receiver
 * stand-in's framing to the head unit and collects the head unit's frames on a reader thread.
 */
final class Phone {
    private final OutputStream out;
    private final BlockingQueue<ShadowGalReceiver.Frame> frames = new LinkedBlockingQueue<>();

    Phone(InputStream in, OutputStream out) {
        this.out = out;
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    frames.add(ShadowGalReceiver.readFrame(in));
                }
            } catch (IOException end) {
                // the link is gone
            }
        }, "phone");
        reader.setDaemon(true);
        reader.start();
    }

    void send(int channel, int type, byte[] body) throws IOException {
        out.write(ShadowGalReceiver.frame(channel, type, body));
        out.flush();
    }

    /** The next head-unit frame of that channel and type; main-thread work runs while waiting. */
    ShadowGalReceiver.Frame await(int channel, int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            ShadowGalReceiver.Frame frame = frames.poll(10, TimeUnit.MILLISECONDS);
            if (frame != null && frame.channel == channel && frame.type == type) {
                return frame;
            }
        }
        fail("no frame " + type + " on channel " + channel);
        return null;
    }
}
