/*
 * Drains decoded frames from the shared MediaCodec and renders each one to the codec's output
 * surface until the owner's running flag is cleared.
 */
package app.audio;

import android.media.MediaCodec;
import android.os.SystemClock;

import app.util.Logger;

public final class OutputDrainThread extends Thread {

    public final VideoCodec mOwner;

    public OutputDrainThread(VideoCodec owner) {
        mOwner = owner;
    }

    @Override
    public final void run() {
        do {
            if (!mOwner.running.get()) {
                return;
            }

            MediaCodec codec = mOwner.mOwner.codec;
            if (codec != null) {
                try {
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outputIndex = codec.dequeueOutputBuffer(info, mOwner.mTimeoutUs);
                    if (outputIndex >= 0) {
                        // Passing true renders the buffer to the output surface as it is released.
                        codec.releaseOutputBuffer(outputIndex, true);
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Logger.logError("HDL", "MediaoCodec Format Changed New Format : " + codec.getOutputFormat());
                    }

                } catch (Exception e) {
                    Logger.logError("HDL", "MediaCodec output drain failed : " + e);
                    // After an error, waits one dequeue timeout (100000 µs / 1000 = 100 ms) before
                    // trying again.
                    SystemClock.sleep(mOwner.mTimeoutUs / 1000);
                }
            }
        } while (true);
    }

}
