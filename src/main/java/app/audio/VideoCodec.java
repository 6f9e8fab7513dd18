/*
 * Holds the fixed decoding parameters and the running and paused state shared by the feed and
 * drain threads. prepare passes the parameters and surface to the owning VideoReceiver to build
 * the codec. pause stops the receiver, clears the running flag and waits for both threads to
 * finish.
 */
package app.audio;

import android.view.Surface;

import app.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoCodec {

    public final String mimeType;
    public final int width;
    public final int height;
    public final int frameRate;
    /**
     * Dequeue timeout in microseconds (100 ms). Both threads use it, and the drain thread also
     * uses it as its back-off after an error.
     */
    public final long mTimeoutUs;
    /**
     * Number of failed input dequeues allowed before a frame is pushed back to the front of the
     * queue.
     */
    public final int mMaxDequeueFails;

    /**
     * Read by prepare and passed to the receiver as the decoder's output surface.
     */
    public Surface surface;

    public boolean paused = false;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public InputFeedThread mInputThread;
    public OutputDrainThread mOutputThread;
    public final VideoReceiver mOwner;

    public VideoCodec(VideoReceiver owner) {
        this.width = 1024;
        this.height = 600;
        this.mOwner = owner;
        this.frameRate = 60;
        this.mimeType = "video/avc";
        this.mTimeoutUs = 100000L;
        this.mMaxDequeueFails = 10;
    }

    public final void prepare() throws java.io.IOException {
        Logger.logError("HDL", "Codec ------- prepare()   type: " + this.mimeType + " " + this.width + " x " + this.height + " - " + this.frameRate + " - " + this.surface);
        this.mOwner.initMediaCodec(this.mimeType, this.width, this.height, this.frameRate, this.surface);
    }

    public final void pause() {
        try {
            Logger.logError("HDL", "------- stop 0");
            Logger.logError("HDL", "Codec ------- pause 0");
            // Once paused is set, later calls only log.
            if (!this.paused) {
                this.paused = true;
                this.mOwner.stopReceiver();
                // Clearing running lets both run loops return at their next check; the joins below
                // then block until they have done so.
                this.running.set(false);
                if (this.mInputThread != null) {
                    this.mInputThread.quit = true;
                }

                if (this.mInputThread != null) {
                    this.mInputThread.join();
                }

                this.mInputThread = null;
                if (this.mOutputThread != null) {
                    this.mOutputThread.join();
                }

                this.mOutputThread = null;
            }

            Logger.logError("HDL", "Codec  ------- pause 1");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception (such as from join) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so any Throwable, checked or not, leaves
        // pause unchanged.
        throw (T) thrown;
    }

}
