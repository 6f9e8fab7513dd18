/*
 * Feeds queued encoded video frames into the shared MediaCodec. run loops while the owner's
 * running flag is set and sleeps while paused or while the receiver's queue is empty. Otherwise it
 * polls one frame and passes it to feedInput. feedInput waits for a free decoder input buffer,
 * copies the frame in and queues it with a microsecond timestamp.
 */
package app.audio;

import android.media.MediaCodec;

import app.util.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public final class InputFeedThread extends Thread {

    /**
     * Set by VideoCodec.pause to end the buffer wait loop in feedInput.
     */
    public boolean quit;
    public final VideoCodec mOwner;

    public InputFeedThread(VideoCodec owner) {
        mOwner = owner;
    }

    public final void feedInput(byte[] data) throws InterruptedException {
        MediaCodec codec = mOwner.mOwner.codec;
        if (codec == null || data == null) {
            return;
        }

        int inputIndex = -1;

        int numOfDequeueFail = 0;
        while (!quit) {
            inputIndex = codec.dequeueInputBuffer(mOwner.mTimeoutUs);
            if (inputIndex >= 0) {
                break;
            }
            Logger.logError("HDL", "=================================>> dequeueInputBuffer index: " + inputIndex +
                    "  dequeFails: " + numOfDequeueFail);

            // With 10 allowed failures and a 100 ms timeout each, a frame waits about one second
            // before it is pushed back under the receiver's lock.
            if (++numOfDequeueFail >= mOwner.mMaxDequeueFails) {
                // Put the frame back at the head of the queue so it is retried later
                VideoReceiver receiver = mOwner.mOwner;
                synchronized (receiver.lock) {
                    receiver.queue.putFirst(data);
                }
                break;
            }
        }

        // Monotonic clock time converted to microseconds, the unit queueInputBuffer expects.
        long ts = System.nanoTime() / 1000L;
        if (inputIndex >= 0) {
            ByteBuffer inputBuf = codec.getInputBuffer(inputIndex);
            if (inputBuf != null) {
                // Any failure while copying or queueing, such as a frame larger than the buffer,
                // drops this frame and hands the input buffer back to the decoder empty.
                try {
                    int len = data.length;
                    inputBuf.clear();
                    inputBuf.put(data);
                    Logger.logError("Data", getName() + " =========>> Codec Len: " + len + "  presentationTimeUs: " + ts);
                    // Flag 1 is MediaCodec.BUFFER_FLAG_KEY_FRAME, so every non-empty frame is
                    // marked as a key frame.
                    codec.queueInputBuffer(inputIndex, 0, len, ts, len > 0 ? 1 : 0);
                } catch (Exception e) {
                    Logger.logError("Data", getName() + " =========>> frame dropped: " + e);
                    try {
                        inputBuf.clear();
                        codec.queueInputBuffer(inputIndex, 0, 0, ts, 0);
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            Logger.logError("HDL", "111 =================================>> dequeueInputBuffer index: "
                    + inputIndex + "  presentationTimeUs: " + ts);
        }

    }

    @Override
    public final void run() {
        do {
            if (!mOwner.running.get()) {
                return;
            }

            // At 60 fps, the empty-queue sleep is 1000 / 60 = 16 ms; while paused it is 800 ms.
            if (mOwner.paused || mOwner.mOwner.queue.size() <= 0) {
                try {
                    if (mOwner.paused) {
                        Thread.sleep(800L);
                    } else {
                        Thread.sleep(1000L / mOwner.frameRate);
                    }
                } catch (Exception e) {
                }
            } else {
                try {
                    // A poll that times out returns null, which feedInput ignores.
                    this.feedInput((byte[]) mOwner.mOwner.queue.poll(200L, TimeUnit.MILLISECONDS));
                } catch (Exception e) {
                    if (!mOwner.running.get()) {
                        return;
                    }
                }
            }

        } while (true);
    }

}
