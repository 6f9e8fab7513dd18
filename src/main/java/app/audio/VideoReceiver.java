/*
 * Accepts stream connections on a local server socket and keeps one MediaCodec decoder rendering
 * to a Surface. The thread's loop blocks in accept, and for each client stops the previous
 * StreamReceiver, clears the shared queue, and starts a new StreamReceiver built from this object
 * and the socket. initMediaCodec either rebuilds the live decoder in place (drain, flush, stop,
 * reset, configure, start) or creates one, falling back to creation when rebuilding fails. The
 * thread must be launched through start, since only start sets running, which the loop tests.
 */
package app.audio;

import kotlin.jvm.internal.Intrinsics;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.view.Surface;

import app.util.Logger;

import com.valdetra.carlink.carplay.StreamReceiver;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;

public final class VideoReceiver extends Thread {
    private static final String TAG = "HDL";

    /**
     * Null until initMediaCodec creates a decoder, and null again after a failed rebuild is
     * released.
     */
    public MediaCodec codec;
    public boolean running;
    public boolean codecStarted = false; // 标记是否已 start
    /**
     * Bound when the object is built, reading socketName at that moment; a bind failure makes the
     * constructor throw IOException.
     */
    public final LocalServerSocket serverSocket = new LocalServerSocket(socketName);
    /**
     * Name of the local socket the daemon writes video to; a run on another host points it elsewhere.
     */
    public static String socketName = "/proc/mysocket";
    public StreamReceiver receiver;
    public final LinkedBlockingDeque queue = new LinkedBlockingDeque(10000);
    /**
     * Guards only clearQueue; receiver swaps use the monitor of this instead.
     */
    public final Object lock = new Object();

    public VideoReceiver() throws IOException {
    }

    public final void clearQueue() {
        synchronized (lock) {
            queue.clear();
        }
    }

    /**
     * fps is only logged; the format handed to configure carries just type, width and height.
     */
    public final void initMediaCodec(String type, int width, int height, int fps, Surface surface) throws IOException {
        Intrinsics.checkNotNullParameter(type, "type");

        // ✅ 分支 1：Codec 还健在，重新配置解码器。
        if (codec != null) {
            Logger.logError(TAG, "initMediaCodec ============>>> configure");
            try {
                // Pending frames are drained first: each ready buffer is released with render
                // true, and the loop ends at the first negative id, which a 1000 µs wait with
                // nothing ready returns; any exception also just ends the drain.
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                while (true) {
                    MediaCodec decoder = codec;
                    Intrinsics.checkNotNull(decoder);
                    int outputBufferId = decoder.dequeueOutputBuffer(bufferInfo, 1000L);
                    if (outputBufferId < 0) {
                        break;
                    }

                    MediaCodec mediaCodec = codec;
                    if (mediaCodec != null) {
                        mediaCodec.releaseOutputBuffer(outputBufferId, true);
                    }

                    Logger.logError(TAG, "initMediaCodec ============>>> dequeueOutputBuffer " + outputBufferId);
                }
            } catch (Exception ignored) {
            }

            // Stop errors are ignored because the finally still resets the codec, returning it to
            // the uninitialized state configure needs.
            try {
                Logger.logError(TAG, "initMediaCodec ============>>> stop 0");
                MediaCodec mediaCodec = codec;
                if (mediaCodec != null) {
                    mediaCodec.flush();
                }

                mediaCodec = codec;
                if (mediaCodec != null) {
                    mediaCodec.stop();
                }

                Logger.logError(TAG, "initMediaCodec ============>>> stop 1");
            } catch (Exception ignored) {
            } finally {
                Logger.logError(TAG, "initMediaCodec ============>>> reset 0");

                try {
                    MediaCodec mediaCodec = codec;
                    if (mediaCodec != null) {
                        mediaCodec.reset();
                    }
                } catch (Exception ignored) {
                }

                Logger.logError(TAG, "initMediaCodec ============>>> reset 1");
            }

            Logger.logError(TAG, "initMediaCodec ============>>>  000 type : " + type + "  width : " + width + "  height : " + height + " fps : " + fps);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(type, width, height);

            try {
                MediaCodec mediaCodec = codec;
                if (mediaCodec != null) {
                    mediaCodec.configure(mediaFormat, surface, null, 0);
                }

                mediaCodec = codec;
                if (mediaCodec != null) {
                    // It only applies after configure.
                    mediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                }

                mediaCodec = codec;
                if (mediaCodec != null) {
                    mediaCodec.start();
                }

                Logger.logError(TAG, "initMediaCodec ============>>>00 mediaCodec?.start()");
                this.codecStarted = true;
            } catch (Exception e) {
                // Any failure stops, releases and drops the codec, so the recursive call takes the
                // create branch; if that also throws, the exception leaves this method.
                e.printStackTrace();
                try {
                    MediaCodec mediaCodec = codec;
                    if (mediaCodec != null) {
                        mediaCodec.stop();
                    }
                } catch (Exception ignored) {
                } finally {
                    MediaCodec mediaCodec = codec;
                    if (mediaCodec != null) {
                        mediaCodec.release();
                    }
                }

                codec = null;
                this.codecStarted = false;
                Logger.logError(TAG, "initMediaCodec ============>>>  005 mediaCodec ERROR!!");
                // 释放后重新创建解码器
                this.initMediaCodec(type, width, height, fps, surface);
            }
        } else {
            // ✅ 分支 2：第一次进来（没有旧 codec），正常创建解码器并配置。
            codec = MediaCodec.createDecoderByType(type);
            // Reset on a fresh codec keeps it uninitialized, the state configure expects.
            MediaCodec mediaCodec = codec;
            if (mediaCodec != null) {
                mediaCodec.reset();
            }

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(type, width, height);
            mediaCodec = codec;
            if (mediaCodec != null) {
                mediaCodec.configure(mediaFormat, surface, null, 0);   // 第一次 configure
            }

            mediaCodec = codec;
            if (mediaCodec != null) {
                mediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            }

            Logger.logError(TAG, "initMediaCodec ============>>> init and configure");
            // After the error path codecStarted is false, so the new decoder is started here.
            if (!this.codecStarted) {
                MediaCodec decoder = codec;
                if (decoder != null) {
                    decoder.start();          // 第一次 start
                    Logger.logError(TAG, "initMediaCodec ============>>>01 mediaCodec?.start()");
                    this.codecStarted = true;
                }
            }
        }

    }


    /**
     * Shares the monitor of this with the swap in run, so stopping cannot interleave with
     * installing a new receiver; errors from stopReceiving are swallowed so the field is still
     * cleared and the queue emptied.
     */
    public final synchronized void stopReceiver() {
        try {
            if (receiver != null) {
                receiver.stopReceiving();
            }
        } catch (Exception ignored) {
        }

        receiver = null;
        clearQueue();
    }

    @Override
    public void run() {
        while (running && !isInterrupted()) {
            Logger.logError(TAG, "localServerSocket accept()  Waitting!! ---- ");

            try {
                LocalSocket localSocket = serverSocket != null ? serverSocket.accept() : null;
                Logger.logError(TAG, "localServerSocket accept()  last tableware : " + receiver + "  mediaCodec: " + codec + "  codecStarted : " + codecStarted);
                Logger.logError(TAG, "===============>>>>  localServerSocket accept new localSocket！！");
                // 新连接到来时先停止旧的接收线程
                synchronized (this) {
                    // Entries queued before this connection are discarded before its receiver
                    // starts.
                    stopReceiver();
                    // A null socket throws here; the catch logs it and the loop waits again.
                    Intrinsics.checkNotNull(localSocket);
                    StreamReceiver newReceiver = new StreamReceiver(this, localSocket);
                    newReceiver.start();
                    // Assigned after start, still under the lock, so stopReceiver only ever sees a
                    // started receiver.
                    receiver = newReceiver;
                }
                Logger.logError(TAG, "localServerSocket accept()  new tableware : " + receiver);

                if (isInterrupted()) {
                    Logger.logError(TAG, "===============>>>>  Receiver exit！！");
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // However the loop ends, the last receiver is stopped and the queue cleared.
        stopReceiver();
    }

    @Override
    public void start() {
        // Set before super.start so the new thread's first loop check passes.
        running = true;
        super.start();
    }
}
