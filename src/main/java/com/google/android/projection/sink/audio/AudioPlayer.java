/*
 * Receives audio frames from a projection sink, queues them and plays them through an AudioTrack,
 * decoding AAC with MediaCodec when set up for AAC. Incoming data goes from onAudioData to a
 * looper thread that counts frames per session and offers them to the bounded queue mQ. A play
 * thread drains mQ, either writing PCM straight to the track or feeding a decoder whose output a
 * second thread writes to the track. Each played frame triggers a periodic AudioTrack notification
 * that acks one frame of the oldest session, and stop or release acks whatever is left.
 * registerAudioFocusManager and registerAudioSink must run before onSetUp, which must run before
 * onStart or onAudioData; tearDown ends everything.
 */
package com.google.android.projection.sink.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.Trace;
import android.util.Log;
import android.util.Pair;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.AudioSink;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages a stream of audio receiving and playing.
 *
 */
public class AudioPlayer implements
        AudioSink.AudioListener, AudioFocusManager.FocusChangeListener,
        android.media.AudioTrack.OnPlaybackPositionUpdateListener {

    /**
     * Called from onStart, only when focus allows play, and from onStop, on the caller's thread
     * while the player's lock is held.
     */
    public static interface Callback {
        /* callback when play started */
        public void onStart();

        /* callback when play stopped */
        public void onStop();
    }

    /**
     * Base for worker threads that sleep in waitForEvent until startPlaying, stopPlaying or
     * release notifies them. The two flags are guarded by this thread object's monitor, and each
     * subclass releases mStopWait once a play pass has stopped the track.
     */
    public abstract class AudioPlayThread extends Thread {
        private boolean mIsPlaying = false;
        private boolean mShouldQuit = false;
        /**
         * stopPlaying drains stale permits before waiting, so a permit left over from an earlier
         * pass cannot end the wait early.
         */
        protected final Semaphore mStopWait = new Semaphore(0);

        public AudioPlayThread(String name) {
            super(name);
        }

        public synchronized boolean isPlaying() {
            return mIsPlaying;
        }

        /**
         * Clearing mIsPlaying lets a running pass end once the queue is empty, and the quit flag
         * ends the outer loop; join then blocks until run returns, and an interrupt just ends the
         * wait.
         */
        public void release() {
            synchronized (this) {
                mIsPlaying = false;
                mShouldQuit = true;
                this.notify();
            }
            try {
                this.join();
            } catch (InterruptedException e) {
            }
        }

        public synchronized boolean shouldQuit() {
            return mShouldQuit;
        }


        /**
         * The notify wakes a worker blocked in waitForEvent so it enters its play loop.
         */
        public synchronized void startPlaying() {
            Log.i(TAG, "startPlaying " + mStreamType + " AudioPlayThread : " + this);
            mIsPlaying = true;
            this.notify();
        }

        /*
         * Clean-up after playing should be done after confirming with this method that it is stopped.
         */
        public void stopPlaying() {
            Log.i(TAG, "stopPlaying " + mStreamType + " AudioPlayThread : " + this);
            synchronized (this) {
                // A second stop, or a stop before any start, returns at once without waiting.
                if (!mIsPlaying) {
                    return;
                }
                mStopWait.drainPermits();
                mIsPlaying = false;
                this.notify();
            }
            try {
                // Waits at most MAX_STOP_WAIT_MS (5000 ms) for the worker to finish draining; the
                // result is ignored, so the caller goes on after the timeout even if the pass is
                // still running.
                mStopWait.tryAcquire(MAX_STOP_WAIT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
        }

        /**
         * Returns on any notify (start, stop or release), so callers recheck isPlaying and
         * shouldQuit after it.
         */
        public synchronized void waitForEvent() {
            try {
                this.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs receive, start and stop requests on one looper thread so they are handled in the order
     * they were posted and off the callers' threads; init must run before any request because
     * mHandler is only created on that thread.
     */
    public class AudioReceptionThread {
        private static final long BUFFER_ADD_TIMEOUT_MS = 2000;
        private static final long INIT_WAIT_TIME_MS = 5000;
        private final Semaphore mInitSemaphore = new Semaphore(0);
        private ReceptionHandler mHandler;
        private Looper mLooper;
        private int mPacketsReceivedSinceStart = 0;
        /**
         * The thread publishes its looper and handler, then releases mInitSemaphore so init can
         * return.
         */
        private final Thread mThread = new Thread() {
            @Override
            public void run(){
                Looper.prepare();
                mLooper = Looper.myLooper();
                mHandler = new ReceptionHandler();
                mInitSemaphore.release();
                Looper.loop();
            }
        };
        /**
         * Volatile because receiveAudio, startAudio and stopAudio read it from other threads than
         * release.
         */
        private volatile boolean mReleased = false;

        private AudioReceptionThread() {
        }

        /**
         * Codec-config markers carry a null payload; they are queued but not counted as frames to
         * ack.
         */
        private void doReceive(int session, AudioBuffer buffer) {
            // Count frames to ack for every buffer with a payload.
            if (buffer.payload != null) {
                getFramesToAck(session).incrementAndGet();
                mPacketsReceivedSinceStart++;
            }
            try {
                // Waits up to 2000 ms for room in the 32-slot queue; a dropped frame has already
                // been counted above, so it is still acked by the next stop or release.
                if (!mQ.offer(buffer, BUFFER_ADD_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "Dropping audio data " + mStreamType);
                }
            } catch (InterruptedException e) {

            }
        }

        /**
         * Blocks up to INIT_WAIT_TIME_MS (5000 ms) for the looper thread to create mHandler.
         */
        public void init() {
            mThread.start();
            try {
                mInitSemaphore.tryAcquire(INIT_WAIT_TIME_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        public void receiveAudio(int session, AudioBuffer buf) {
            if (mReleased) {
                return; // ignore.
            }
            // The latency checker records the time of arrival before the frame is queued;
            // onDecoded records it again when the play thread takes it.
            if (mLatencyChecker != null) {
                mLatencyChecker.onReceived(buf.presentationTimeUs);
            }
            mHandler.sendMessage(mHandler.obtainMessage(ReceptionHandler.DO_RECEIVE, session, 0, buf));
        }

        /**
         * Looper.quit drops messages not yet handled, so this stops playback and acks directly on
         * the calling thread instead of going through DO_STOP.
         */
        public void release() {
            mReleased = true;
            mLooper.quit();
            safeStop(false);

			Log.d(TAG, "--------------------------------->> 0");  
			
            Log.i(TAG, "release stream stopped, received:" + mPacketsReceivedSinceStart +
                    " type:" + mStreamType);
            // mFramesReceived counts frames accepted by onAudioData since the last onStart; a
            // mismatch is only logged.
            int total = mFramesReceived.get();
            if (total != mPacketsReceivedSinceStart) {
                Log.e(TAG, "release Total received " + total
                        + " while played only " + mPacketsReceivedSinceStart);
            }
            // Only the oldest session entry is removed and fully acked; later entries stay in the
            // list.
            Pair<Integer, AtomicInteger> session = removeFirstSession();
            if (session != null) {
                int sessionId = session.first;
                AtomicInteger framesToAck = session.second;
                ackAllFrames(sessionId, framesToAck);
            } else {
                Log.e(TAG, "no first session");
            }
        }

        public void startAudio() {
            if (mReleased) {
                return;
            }
            mHandler.sendMessage(mHandler.obtainMessage(ReceptionHandler.DO_START));
        }

        public void stopAudio() {

			Log.d(TAG, "--------------------------------->>   stopAudio() " + mStreamType + "  mReleased: " + mReleased);  

            if (mReleased) {
                return;
            }
            mHandler.sendMessage(mHandler.obtainMessage(ReceptionHandler.DO_STOP));
        }

        public class ReceptionHandler extends Handler {
            private static final int DO_RECEIVE = 1;
            private static final int DO_START = 2;
            private static final int DO_STOP = 3;
            /**
             * Makes DO_STOP do nothing unless a DO_START was handled since the last stop, so
             * repeated stops from focus loss, onStop and onShutdown ack only once.
             */
            private boolean mStarted = false;

            private ReceptionHandler() {
            }

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case DO_RECEIVE:
                    Trace.beginSection("audioData");
                    doReceive(msg.arg1, (AudioBuffer) msg.obj);
                    Trace.endSection();
                    break;
                case DO_START:
                    mStarted = true;
                    Trace.beginSection("audioStart");
                    // The per-start receive count restarts here and is compared with
                    // mFramesReceived at stop.
                    mPacketsReceivedSinceStart = 0;
                    safePlay();
                    Trace.endSection();
                    break;
                case DO_STOP:
					Log.d(TAG, "--------------------------------->>   handleMessage() " + mStreamType + "  mStarted: " + mStarted);  
                    if (!mStarted) {
                        break;
                    }
                    mStarted = false;
                    Trace.beginSection("audioStop");
                    // Blocks this looper thread until the play pass ends or 5 s pass, so receive
                    // messages posted meanwhile wait behind it.
                    safeStop(false);
					Log.d(TAG, "--------------------------------->> 0");  
                    Log.i(TAG, "stream stopped, received:" + mPacketsReceivedSinceStart +
                            " type:" + mStreamType);
                    int total = mFramesReceived.get();
                    if (total != mPacketsReceivedSinceStart) {
                        Log.e(TAG, "Total received " + total +
                                " while played only " + mPacketsReceivedSinceStart);
                    }
                    // Pops the oldest session; a later start gets a fresh entry when
                    // getFramesToAck first sees its session id.
                    Pair<Integer, AtomicInteger> session = removeFirstSession();
                    if (session != null) {
                        int sessionId = session.first;
                        AtomicInteger framesToAck = session.second;
                        ackAllFrames(sessionId, framesToAck);
                    } else {
                        Log.e(TAG, "no first session");
                    }
                    Trace.endSection();
                    break;
                }
            }
        }
    }

    /**
     * One queued unit; a null payload marks the spot where the AAC thread inserts mCodecConfig.
     */
    public class AudioBuffer {
        public long presentationTimeUs = 0;
        public byte[] payload;

        private AudioBuffer() {
        }
    }

    /**
     * Writes queued PCM payloads straight to mAudioTrack, one pass per start.
     */
    public class PcmPlayThread extends AudioPlayThread {

        public PcmPlayThread() {
            super("Pcm-" + mStreamType);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            Log.i(TAG, "PCM thread starts " + mStreamType + " PcmPlayThread: " + this);
            while (!shouldQuit()) {
                waitForEvent();
                int nbufs = 0;
                boolean started = false;
                // Keeps draining while playing or while frames remain, so frames queued before a
                // stop are still written.
                while (isPlaying() || mQ.peek() != null) {
                    AudioBuffer audio = null;
                    try {
                        // The timed poll lets the loop recheck isPlaying when no data arrives.
                        audio = mQ.poll(POLLING_INTERVAL_MS, TimeUnit.MICROSECONDS);
                    } catch (InterruptedException e) {
                        continue;
                    }
                    if (audio == null) { 
                        continue;
                    }
                    mAudioTrack.write(audio.payload, 0, audio.payload.length);
                    nbufs++;
                    // Prebuffers before starting the track: with the default threshold of 2, the
                    // first write only fills the buffer and the second write calls play.
                    if (!started && nbufs == mNumAudioByffersToStartPlay) {
                        Log.i(TAG, "start play  PcmPlayThread: " + this);
                        mAudioTrack.play();
                        started = true;
                    }
                }
                // Short streams that never reached the threshold are still started, so their
                // buffered data is played out by stop.
                if (!started) {
                    mAudioTrack.play();
                }
                mAudioTrack.stop();
                // Released only after the track is stopped, which is what stopPlaying waits for.
                mStopWait.release();
                // Frames offered by the reception thread after the loop's last peek are discarded
                // here.
                if (mQ.size() != 0) {
                    Log.w(TAG, "data still left in Q, clearing " + mQ.size());
                    mQ.clear();
                }
                Log.i(TAG, "buffers written:" + nbufs + " PcmPlayThread: " + this);
            }
            Log.i(TAG, "PCM thread ends " + mStreamType + " PcmPlayThread: " + this);
        }
    }

    /**
     * Feeds compressed frames from mQ into an AAC MediaCodec and drives an AacOutputHandlingThread
     * that writes decoded audio; the codec and output thread live for the whole life of this
     * thread.
     */
    public class AacPlayThread extends AudioPlayThread {
        private MediaCodec mAacDecoder;
        private AacOutputHandlingThread mOutputHandingThread;
        public AacPlayThread() {
            super("Aac-" + mStreamType);
        }

        @Override
        public void run() {
            // One step below the output thread's priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO + Process.THREAD_PRIORITY_LESS_FAVORABLE);
            Log.i(TAG, "AAC thread starts " + mStreamType + " AacPlayThread :" + this);
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC,
                    mSamplingRate,
                    mChannelConfig == AudioFormat.CHANNEL_OUT_STEREO ? 2 : 1);
            try {
                mAacDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            mAacDecoder.configure(mediaFormat, null/* surface */, null/* crypto */, 0 /* flags */);
            mAacDecoder.start();
            mOutputHandingThread = new AacOutputHandlingThread(mAacDecoder);
            mOutputHandingThread.start();
            // Kept across passes, so mCodecConfig is queued to the decoder at most once per thread
            // lifetime.
            boolean isCodecConfigSet = false;
            while (!shouldQuit()) {
                waitForEvent();
                // A wakeup caused by stop or release does not start the output thread.
                if (isPlaying()) {
                    mOutputHandingThread.startPlaying();
                }
                // Indexes returned by dequeueInputBuffer refer to this array.
                ByteBuffer[] inputBuffers = mAacDecoder.getInputBuffers();
                while (isPlaying() || mQ.peek() != null) {
                    AudioBuffer audio = null;
                    try {
                        audio = mQ.poll(POLLING_INTERVAL_MS, TimeUnit.MICROSECONDS);
                    } catch (InterruptedException e) {
                        continue;
                    }
                    if (audio == null) { 
                        continue;
                    }
                    if (mLatencyChecker != null) {
                        mLatencyChecker.onDecoded(audio.presentationTimeUs);
                    }
                    boolean isCodecConfig = false;
                    byte [] payload = audio.payload;
                    // A null payload is the codec-config marker: the first one is replaced by
                    // mCodecConfig and flagged BUFFER_FLAG_CODEC_CONFIG, and later ones are
                    // skipped.
                    if (payload == null) {
                        if (!isCodecConfigSet && mCodecConfig != null) {
                            payload = mCodecConfig;
                            isCodecConfig = true;
                            isCodecConfigSet = true;
                        } else {
                            Log.i(TAG, "payload null, codecconfigset:" + isCodecConfigSet +
                                    " codecConfig:" + Arrays.toString(mCodecConfig));
                            continue;
                        }
                    }
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "payload " + Arrays.toString(payload) + " isCodecConfig:" + isCodecConfig);
                    }
                    // Waits up to 300000 µs (0.3 s) for a free input buffer; on timeout the frame
                    // already taken from mQ is dropped.
                    int index = mAacDecoder.dequeueInputBuffer(DEQUEUE_INPUT_BUFFER_TIMEOUT_US);
                    if (index < 0) {
                        Log.w(TAG, "No input buffer available " + mStreamType + " AacPlayThread :" +
                                this);
                        continue;
                    }
                    inputBuffers[index].clear();
                    inputBuffers[index].put(payload);
                    mAacDecoder.queueInputBuffer(index, 0 /* offset */, payload.length,
                            audio.presentationTimeUs,
                            isCodecConfig ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
                }
                // Waits for the output thread to drain decoder output and stop the track before
                // flush discards what is left in the codec.
                mOutputHandingThread.stopPlaying();
                try {
                    // flush throws IllegalStateException when the codec is not executing; that is
                    // ignored so the pass still releases mStopWait.
                    mAacDecoder.flush();
                } catch (IllegalStateException e) {
                }
                mStopWait.release();
                if (mQ.size() != 0) {
                    Log.w(TAG, "data still left in Q, clearing " + mQ.size());
                    mQ.clear();
                }
            }
            // The output thread is joined before the codec is stopped and released, so it is no
            // longer dequeuing from it.
            mOutputHandingThread.release();
            mAacDecoder.stop();
            mAacDecoder.release();
            Log.i(TAG, "AAC thread ends " + mStreamType + " AacPlayThread :" + this);
        }
    }

    /**
     * Drains decoded PCM from the shared MediaCodec and writes it to mAudioTrack, prebuffering
     * like the PCM thread; its passes are started and stopped by AacPlayThread.
     */
    public class AacOutputHandlingThread extends AudioPlayThread {
        private final MediaCodec mAacDecoder;
        /**
         * Each decoded frame is copied here so the codec buffer can be returned before the
         * blocking track write.
         */
        private final byte [] mDecodedBuffer = new byte[DECODED_BUFFER_SIZE];

        public AacOutputHandlingThread(MediaCodec aacDecoder) {
            super("AacOutput-" + mStreamType);
            mAacDecoder = aacDecoder;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            Log.i(TAG, "Aac output handling thread starts " + mStreamType +
                    " AacOutputHandlingThread:" + this);
            while (!shouldQuit()) {
                waitForEvent();
                ByteBuffer[] outputBuffers = mAacDecoder.getOutputBuffers();
                boolean started = false;
                int bytesWritten = 0;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int index = 0;
                int nbufs = 0;
                // index starts at 0 so the first dequeue always runs; after a stop the loop keeps
                // going until a dequeue returns a negative index, such as a 0.3 s timeout with no
                // output.
                while (isPlaying() || index >= 0) {
                    index = mAacDecoder.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US);
                    if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = mAacDecoder.getOutputBuffers();
                        continue;
                    }
                    if (index < 0) {
                        continue; // no output buffer available
                    }
                    ByteBuffer outputBuffer = outputBuffers[index];
                    // Limits the buffer to the valid region the codec reported for this output.
                    outputBuffer.position(info.offset);
                    outputBuffer.limit(info.offset + info.size);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        mAacDecoder.releaseOutputBuffer(index, false /* render */);
                        continue;
                    }
                    // Buffers with any flag other than codec-config or end-of-stream are dropped
                    // unwritten, and the output array is fetched again.
                    if ((info.flags & ~(MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                            | MediaCodec.BUFFER_FLAG_END_OF_STREAM)) != 0) {
                        mAacDecoder.releaseOutputBuffer(index, false /* render */);
                        outputBuffers = mAacDecoder.getOutputBuffers();
                        continue;
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.w(TAG, "EOS from AAC decoder");
                        mAacDecoder.releaseOutputBuffer(index, false /* render */);
                        continue;
                    }
                    // Expected size is 1024 samples × 2 bytes = 2048, or × 4 = 4096 on stream type
                    // 3; a mismatch is only logged and info.size bytes are still written.
                    if (getFrameSizeInBytes() != info.size) {
                        Log.e(TAG, " protocol buffer size " + getFrameSizeInBytes() +
                                " while actual size " + info.size);
                    }
                    outputBuffer.get(mDecodedBuffer, 0, info.size);
                    mAacDecoder.releaseOutputBuffer(index, false /* render */);
                    mAudioTrack.write(mDecodedBuffer, 0, info.size);
                    nbufs++;
                    bytesWritten += info.size;
                    // AAC at 48 kHz uses a threshold of 3, so play starts on the third decoded
                    // frame.
                    if (!started && nbufs == mNumAudioByffersToStartPlay) {
                        Log.i(TAG, "start play  AacOutputHandlingThread:" + this);
                        mAudioTrack.play();
                        started = true;
                    }
                }
                if (!started) {
                    mAudioTrack.play();
                }
                mAudioTrack.stop();
                mStopWait.release();
                Log.i(TAG, "bytes written:" + bytesWritten);
            }
            Log.i(TAG, "Aac output thread ends " + mStreamType + " AacOutputHandlingThread:" +
                    this);
        }
    }

    private static final String TAG = "AHU.AUDIO";
    private static final boolean DBG = true;
    private static final boolean DBG_TRACE = true;
    private static final int SAMPLING_RATE_48KHZ = 48000;
    /**
     * 300000 µs is 0.3 s, the wait for a free decoder input buffer.
     */
    private static final long DEQUEUE_INPUT_BUFFER_TIMEOUT_US = 300000;
    /**
     * Same 0.3 s wait for decoder output; after a stop it is how long the output loop waits before
     * ending.
     */
    private static final long DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 300000;
    private static final int NUM_AUDIO_BUFFERS_TO_START_PLAY_48KHZ = 3;
    private static final int NUM_AUDIO_BUFFERS_TO_START_PLAY_DEFAULT = 2;
    private static final int DECODED_BUFFER_SIZE = 8192;
    private static final long POLLING_INTERVAL_MS = 200;
    private static final long MAX_STOP_WAIT_MS = 5000;
    /**
     * Bounded to 32 frames; the reception thread is the only producer and the current play thread
     * the only consumer.
     */
    private final ArrayBlockingQueue<AudioBuffer> mQ = new ArrayBlockingQueue<AudioBuffer>(32);
    private final int mStreamType;
    private final int mSamplingRate;
    private final int mChannelConfig;
    private final int mAudioFormat;
    private final Handler mMainThreadHandler;
    private AudioTrack mAudioTrack;
    /**
     * Set in onSetUp; decides the frame size and the prebuffer threshold.
     */
    private boolean mIsEncoded;
    private AudioSink mAudioSink;
    private AudioPlayThread mAudioPlayThread;
    private AudioReceptionThread mReceptionThread;
    /**
     * Number of frames written before play is called; set in onSetUp before createAudioTrack sizes
     * the buffer from it.
     */
    private int mNumAudioByffersToStartPlay;
    /**
     * FIFO of (session id, frames not yet acked), one entry per session seen by doReceive and
     * oldest first; the list is guarded by its own monitor and the counts are atomic because the
     * main looper and the reception thread both change them.
     */
    private final LinkedList<Pair<Integer, AtomicInteger>> mFramesToAckForSession =
            new LinkedList<Pair<Integer, AtomicInteger>>();
    /**
     * Counted in onAudioData and reset in onStart.
     */
    private final AtomicInteger mFramesReceived = new AtomicInteger(0);
    private final AudioLatencyChecker mLatencyChecker;
    /**
     * Written by onCodecConfig and read by the AAC play thread when it reaches the null-payload
     * marker.
     */
    private byte[] mCodecConfig;
    private AudioFocusManager mAudioFocusManager;
    Callback mCallback = null;

    public AudioPlayer(
            int streamType,
            int samplingRateHz,
            int channelConfig,
            int audioFormat,
            AudioLatencyChecker latencyChecker) {
        mStreamType = streamType;
        mSamplingRate = samplingRateHz;
        mChannelConfig = channelConfig;
        mAudioFormat = audioFormat;
        mLatencyChecker = latencyChecker;
        // AudioTrack position callbacks are delivered on this main-looper handler.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main looper for every played frame. The CAS loop decrements the head session's
     * count only while it is positive: a count of 3 becomes 2 and one frame is acked, while a
     * count of 0 is left alone and logged.
     */
    private void ackAFrame() {
        Pair<Integer, AtomicInteger> session = getSessionPairForFirstSession();
        if (session == null) {
            return;
        }
        int frames;
        do {
            frames = session.second.get();
        } while (frames > 0 && !session.second.compareAndSet(frames, frames - 1));
        if (frames > 0) {
            mAudioSink.ackFrames(session.first, 1);
        } else {
            Log.w(TAG, "try to ack frame while ack <= 0");
        }
    }

    /**
     * Swaps the count to 0 atomically and acks everything taken in one call, e.g. 5 pending frames
     * give a single ackFrames(sessionId, 5).
     */
    private void ackAllFrames(int sessionId, AtomicInteger framesToAck) {
        int frames;
        do {
            frames = framesToAck.get();
        } while (!framesToAck.compareAndSet(frames, 0));
        if (frames > 0) {
            mAudioSink.ackFrames(sessionId, frames);
        }
    }

    /**
     * Provides audio data to play.
     */
    @Override
    public synchronized void onAudioData(int session, long presentationTimeUs, byte[] payload) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "onAudioData, payload:" + payload.length);
        }
        
        // Without focus the frame is acked at once and dropped, so it is neither counted nor
        // played.
        if (!mAudioFocusManager.canPhonePlay(mStreamType)) {
            Log.w(TAG, "audio data from phone without focus");
            mAudioSink.ackFrames(session, 1);
            return;
        }
        // Counted before queuing; at stop this is compared with what the reception thread handled.
        mFramesReceived.incrementAndGet();
        AudioBuffer audio = new AudioBuffer();
        audio.presentationTimeUs = presentationTimeUs;
        audio.payload = payload;
        mReceptionThread.receiveAudio(session, audio);
    }

    @Override
    public void onCodecConfig(byte[] config) {
        Log.i(TAG, "onCodecConfig " + config.length + " " + config[0] + " " + config[1]);
        AudioBuffer audio = new AudioBuffer();
        mCodecConfig = config;
        audio.presentationTimeUs = 0;
        audio.payload = null;
        mReceptionThread.receiveAudio(0, audio);
    }

    @Override
    public void onMarkerReached(AudioTrack audioTrack) {
        // no-op.
    }

    @Override
    public synchronized void onPhoneFocusChange(int phoneState, boolean hideViews) {
        Log.i(TAG, "onPhoneFocusChange, state:" + phoneState);
        if (!mAudioFocusManager.canPhonePlay(mStreamType) && mReceptionThread != null) {
            mReceptionThread.stopAudio();
        }
    }

    /**
     * The notification period is one frame in samples (set in createAudioTrack), so each played
     * frame acks one frame.
     */
    @Override
    public void onPeriodicNotification(AudioTrack audioTrack) {
        // Ack a received frame when a buffer is played.
        ackAFrame();
    }

    @Override
    public synchronized void onSetUp(int codecType) {
        if (DBG) Log.d(TAG, "audio onSetUp " + mStreamType);
        if (codecType == Protos.MediaCodecType.MEDIA_CODEC_AUDIO_PCM.getNumber()) {
            mIsEncoded = false;
            mAudioPlayThread = new PcmPlayThread();
        } else if (codecType == Protos.MediaCodecType.MEDIA_CODEC_AUDIO_AAC_LC.getNumber()) {
            mIsEncoded = true;
            mAudioPlayThread = new AacPlayThread();
        } else {
            throw new RuntimeException("Unsupported media codec type: " + codecType);
        }
        mNumAudioByffersToStartPlay = NUM_AUDIO_BUFFERS_TO_START_PLAY_DEFAULT;
        if (mIsEncoded && mSamplingRate == SAMPLING_RATE_48KHZ) {
            // AAC at 48 kHz waits for more buffers before playing.
            mNumAudioByffersToStartPlay = NUM_AUDIO_BUFFERS_TO_START_PLAY_48KHZ;
        }
        createAudioTrack();
        mAudioPlayThread.start();
        mReceptionThread = new AudioReceptionThread();
        mReceptionThread.init();
    }

    /**
     * Stops audio reception and releases the reception thread.
     */
    @Override
    public synchronized void onShutdown() {
        if (DBG) Log.d(TAG,
                "--------------------------------->>   onShutdown " + mStreamType);
        // stopAudio posts DO_STOP, but release quits the looper right after and may drop it, so
        // release stops and acks on its own.
        if (mReceptionThread != null) {
            mReceptionThread.stopAudio();
            mReceptionThread.release();
        }
    }

    @Override
    public synchronized void onStart(int session) {
        if (DBG) Log.d(TAG, "audio onStart " + mStreamType);
        if (!mAudioFocusManager.canPhonePlay(mStreamType)) {
            Log.w(TAG, "audio start while no focus " + mStreamType);
            return;
        }
        if (mCallback != null) {
            mCallback.onStart();
        }
        // Resets the count that DO_STOP compares with frames handled since this start.
        mFramesReceived.set(0);
        mReceptionThread.startAudio();
    }

    @Override
    public synchronized void onStop(int session) {
        if (DBG) Log.d(TAG, "audio onStop " + mStreamType);
        // The stop is posted, so onStop on the callback can run before playback has actually
        // stopped.
        mReceptionThread.stopAudio();
        if (mCallback != null) {
            mCallback.onStop();
        }
    }

    public synchronized void registerAudioFocusManager(AudioFocusManager audioFocusMgr) {
        mAudioFocusManager = audioFocusMgr;
    }

    public synchronized void registerAudioSink(AudioSink audioSink) {
        mAudioSink = audioSink;
    }

    /**
     * Stops playback and clears mQ first, then releases reception (acking the rest of the oldest
     * session), joins the play thread and only then releases the track, so no thread still writes
     * to it.
     */
    public synchronized void tearDown() {
        safeStop(true);
        onShutdown();
        mQ.clear();
        if (mAudioPlayThread != null) {
            mAudioPlayThread.release();
        }
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    private void createAudioTrack() {
        // AAC always uses 1024 samples per frame, PCM on stream type 3 uses 2048
        int frameSizeInSamples = getFrameSizeInSamples();
        int track_channel = mChannelConfig == AudioFormat.CHANNEL_OUT_STEREO ? 2 : 1;
        // Buffer holds at least the prebuffered frames: AAC stereo gives 2 × 1024 × 2 × 2 = 8192
        // bytes, or 12288 at 48 kHz with 3 frames, unless the platform minimum is larger.
        int minBufferSize = Math.max(
                AudioTrack.getMinBufferSize(mSamplingRate, mChannelConfig, mAudioFormat),
                2 /*16-bit multiplier*/ * frameSizeInSamples * track_channel *
                mNumAudioByffersToStartPlay);

        mAudioTrack = new AudioTrack(mStreamType, mSamplingRate, mChannelConfig,
                mAudioFormat, minBufferSize, AudioTrack.MODE_STREAM);
        Log.i(TAG, "AudioTrack minbuffer " + minBufferSize);
        mAudioTrack.setPlaybackPositionUpdateListener(this, mMainThreadHandler);
        // One notification per frame of samples, which is what drives ackAFrame.
        mAudioTrack.setPositionNotificationPeriod(getFrameSizeInSamples());
    }

    /**
     * 4 bytes per sample on stream type 3, 2 otherwise; PCM on stream type 3 gives 2048 × 4 = 8192
     * bytes.
     */
    private int getFrameSizeInBytes() {
        return getFrameSizeInSamples() * (mStreamType == 3 ? 4 : 2);
    }

    private int getFrameSizeInSamples() {
        int frameSizeInSamples = mIsEncoded ? 1024 :
                (mStreamType == 3 ? 2048 : 1024);
        return frameSizeInSamples;
    }

    /**
     * Linear search of the session list; the first frame of a new session appends a zeroed counter
     * at the tail, so sessions are acked in arrival order.
     */
    private AtomicInteger getFramesToAck(int session) {
        synchronized(mFramesToAckForSession) {
            AtomicInteger frames = null;
            for (Pair<Integer, AtomicInteger> p : mFramesToAckForSession) {
                if (p.first == session) {
                    frames = p.second;
                    break;
                }
            }
            if (frames == null) {
                frames = new AtomicInteger(0);
                mFramesToAckForSession.addLast(new Pair<Integer, AtomicInteger>(new Integer(session), frames));
            }
            return frames;
        }
    }

    private Pair<Integer, AtomicInteger> getSessionPairForFirstSession() {
        synchronized(mFramesToAckForSession) {
            return mFramesToAckForSession.peek();
        }
    }

    private Pair<Integer, AtomicInteger> removeFirstSession() {
        synchronized(mFramesToAckForSession) {
            return mFramesToAckForSession.pollFirst();
        }
    }

    /**
     * Takes the player's lock, then the thread's monitor inside startPlaying; does nothing if a
     * pass is already playing.
     */
    private synchronized void safePlay() {
        if (mAudioPlayThread != null && !mAudioPlayThread.isPlaying()) {
            mAudioPlayThread.startPlaying();
        }
    }

    /**
     * Holds the player's lock while stopPlaying waits up to 5 s, so synchronized callbacks such as
     * onAudioData block until the pass ends.
     */
    private synchronized void safeStop(boolean clear) {
        if (mAudioPlayThread == null || !mAudioPlayThread.isPlaying()) {
            return;
        }
        Log.i(TAG, "stop for stream " + mStreamType);
        mAudioPlayThread.stopPlaying();


        if (clear) {
            /*
             * safeStop(true) is called from tearDown(), while safeStop(false) may occur on the
             * ReceptionThread. When safeStop(true) is called while the ReceptionThread puts new
             * data to mQ, just clear them.
             */
            mQ.clear(); // flush
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
