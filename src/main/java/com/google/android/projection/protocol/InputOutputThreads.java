/*
 * Runs a reader thread and a writer thread over one Transport, moving framed bytes between it and
 * a FrameParser, and coordinates a single teardown. The reader takes a 4-byte header, asks the
 * parser how many bytes follow, reads them and hands the whole frame over. The writer takes
 * outgoing frames from the parser and writes each one with up to 10 attempts. stop records the
 * first stop reason and arms a Handler timeout. It then stops the transport at once or, for
 * MD_BYEBYE, after the parser flushes. When both threads exit, the timeout runnable is reposted to
 * run immediately so onThreadsTerminated runs on the Handler thread at most once.
 */
package com.google.android.projection.protocol;

import android.os.Handler;
import android.os.Process;
import android.os.Trace;
import android.util.Log;

import androidx.annotation.GuardedBy;

import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class InputOutputThreads {
    private static final String TAG = "AHU.GAL_RECEIVER";
    private static final boolean VERBOSE_LOGGING_ENABLED = false;

    /**
     * getFrameSizeToRead returns the body length that follows the 4-byte header. A
     * dequeueOutgoingFrame result of 0 makes the writer exit. onTerminating receives a runnable to
     * run after flushing, or null when no flush is wanted.
     */
    public interface FrameParser {
        void enqueueIncomingFrame(byte[] frame, int size);
        int dequeueOutgoingFrame(byte[] frame);
        int getFrameSizeToRead(byte[] headBuffer, int length);
        void onTerminating(Runnable afterFlushed);
        void onThreadsTerminated(Transport.StopReason stopReason);
    }

    /**
     * A Linux nice value applied to both I/O threads; more negative means higher priority.
     */
    private static final int INPUT_OUTPUT_THREAD_PRIORITY = -19;
    /**
     * Each thread allocates one buffer of this size and reuses it for every frame.
     */
    private static final int MAX_FRAME_SIZE = 65544;  // 64K + 8
    private static final boolean DBG_TRACE = true;
    private static final int THREAD_TEAR_DOWN_TIMEOUT_MS = 2500;
    private static final int THREAD_INTERRUPT_AWAIT_TIMEOUT_MS = 250;

    public abstract class InputOutputThread extends Thread {
        final Transport mTransport;

        public InputOutputThread(String name, Transport transport) {
            super(name);
            mTransport = transport;
        }

        @Override
        public void run() {
            try {
                // Whether doIo returns or throws, the finally block reports the exit so that the
                // stop latch is counted down.
                Process.setThreadPriority(INPUT_OUTPUT_THREAD_PRIORITY);
                doIo();
            } finally {
                threadStopped(this);
            }
        }

        public abstract void doIo();
    }

    public class ReaderThread extends InputOutputThread {
        private static final int HEADER_READ_LENGTH = 4;

        public ReaderThread(Transport transport) {
            super("ReaderThread", transport);
        }

        /**
         * Retries until length bytes arrive. Reads of 0 bytes add nothing and the loop goes on;
         * the end of the stream (-1) ends the read as an IOException does. A short count is
         * returned only after a stop (outside a flush), the end of the stream or an IOException.
         */
        private int read(byte[] buffer, int pos, int length) {
            Trace.beginSection("read");
            int totalRead = 0;
            // The stop check is repeated before each attempt, so reading continues while an
            // MD_BYEBYE flush is in progress.
            while (totalRead < length && !isStopRequestedAndNoMessageFlushRequested()) {
                try {
                    int bytesRead = mTransport.read(buffer, pos + totalRead, length - totalRead);
                    if (bytesRead < 0) {
                        throw new EOFException("End of stream");
                    }
                    if (bytesRead > 0) {
                        totalRead += bytesRead;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Caught exception on read. Exiting." + e);
                    // Requests a CONNECTION_ERROR stop only when none is in effect. Otherwise the
                    // reason already recorded is kept.
                    if (!isStopRequestedAndNoMessageFlushRequested()) {
                        InputOutputThreads.this.stop(Transport.StopReason.CONNECTION_ERROR);
                    }
                    break;
                }
            }

            Trace.endSection();
            return totalRead;
        }

        @Override
        public void doIo() {
            byte[] frame = new byte[MAX_FRAME_SIZE];
            while (!isStopRequestedAndNoMessageFlushRequested()) {
                Trace.beginSection("readerThread");
                // For example, 4 header bytes land in frame[0..3]. If the parser then answers 100,
                // the body fills frame[4..103] and 104 bytes are enqueued. A short read of either
                // part ends the loop, and the thread exits through threadStopped.
                int readCount = read(frame, 0, HEADER_READ_LENGTH);
                if (readCount != HEADER_READ_LENGTH) {
                    Log.e(TAG, "read returned " + readCount
                            + " while expecting " + HEADER_READ_LENGTH);
                    break;
                }
                int expectedReadCount = mFrameParser.getFrameSizeToRead(frame, HEADER_READ_LENGTH);
                readCount = read(frame, HEADER_READ_LENGTH, expectedReadCount);
                if (readCount != expectedReadCount) {
                    Log.e(TAG, "read returned " + readCount
                            + " while expecting " + expectedReadCount);
                    break;
                }

                // A frame completed after a non-flush stop began is dropped instead of being
                // enqueued.
                if (!isStopRequestedAndNoMessageFlushRequested()) {
                    if (VERBOSE_LOGGING_ENABLED) {
                        Log.v(TAG, "Received frame " + hexdumpBuffer(frame, readCount));
                    }

                    mFrameParser.enqueueIncomingFrame(
                            frame, HEADER_READ_LENGTH + readCount);
                }
                Trace.endSection();
            }
        }
    }

    public class WriterThread extends InputOutputThread {
        public WriterThread(Transport transport) {
            super("WriterThread", transport);
        }

        @Override
        public void doIo() {
            byte[] frame = new byte[MAX_FRAME_SIZE];
            try {
                while (!isStopRequestedAndNoMessageFlushRequested()) {
                    Trace.beginSection("writerThread");
                    // A frame size of 0 ends the writer normally. The exit still goes through
                    // threadStopped, which requests a CONNECTION_TERMINATED stop if none exists
                    // yet.
                    int frameSize = mFrameParser.dequeueOutgoingFrame(frame);
                    if (frameSize == 0) {
                        Log.i(TAG, "Writer thread shutting down.");
                        return;
                    }
                    Trace.beginSection("write");
                    int retryCount = 0;
                    // If a stop arrives mid-retry, the loop ends with retryCount below 10, no
                    // error is raised, and the outer loop exits. Ten consecutive IOExceptions make
                    // retryCount 10, which becomes a CONNECTION_ERROR stop.
                    while (retryCount < 10 && !isStopRequestedAndNoMessageFlushRequested()) {
                        try {
                            mTransport.write(frame, 0, frameSize);
                            break;
                        } catch (IOException e) {
                            retryCount++;
                            Log.w(TAG, "IOException while writing, retryCount: "
                                    + retryCount + " " + e);
                        }
                    }
                    if (retryCount >= 10) {
                        throw new IOException("max retry reached");
                    }
                    Trace.endSection();
                    Trace.endSection();
                }
            } catch (IOException e) {
                Log.e(TAG, "Caught exception on write. Exiting." + e);
                InputOutputThreads.this.stop(Transport.StopReason.CONNECTION_ERROR);
            }
        }
    }
    private final FrameParser mFrameParser;
    private final Handler mHandler;
    /**
     * Volatile because start writes these fields, while stop, both I/O threads and the Handler
     * runnable read them.
     */
    private volatile ReaderThread mReaderThread;
    private volatile WriterThread mWriterThread;

    /**
     * null while running; the first stop reason stored here wins and is later passed to
     * onThreadsTerminated.
     */
    private final AtomicReference<Transport.StopReason> mStopRequested = new
            AtomicReference<>();
    /**
     * True during an MD_BYEBYE flush, keeping both I/O loops alive. It is cleared by the parser's
     * flush callback or by the stop timeout.
     */
    private final AtomicBoolean mFlushingMessages = new AtomicBoolean(false);
    private final AtomicBoolean mThreadsTerminatedCalled = new AtomicBoolean();
    /**
     * One count per I/O thread; it reaches 0 only after both have passed threadStopped.
     */
    private final CountDownLatch mStopProgress = new CountDownLatch(2);
    /**
     * stop sets the reason and the flush flag under this lock, so the I/O threads never see an
     * MD_BYEBYE stop without its flush flag.
     */
    private final Object stopRequestAndFlushLock = new Object();
    /**
     * The sequence of operations in {@link #stop} is this:
     * <ol>
     * <li>We "declare an intent" by setting {@link #mStopRequested},
     * <li>We post this stop timeout runnable, to run some time in the future
     * <li>Tell the frame parser to shutdown via {@code onTerminating}
     * </ol>
     *
     * <p>When both threads have stopped, the runnable is reposted to run right away. If the
     * threads are still running after {@value THREAD_TEAR_DOWN_TIMEOUT_MS} MS, they are
     * interrupted. Either way {@code onThreadsTerminated} is called once.
     */
    @GuardedBy("this")
    private Runnable stopTimeout;

    /**
     * Returns the same lazily built runnable on every call, because Handler.removeCallbacks
     * matches by identity. When it fires with threads still alive, it clears the flush flag,
     * interrupts both threads and waits up to 250 ms on the Handler thread. It then notifies the
     * parser once, guarded by compareAndSet.
     */
    private Runnable getStopTimeout() {
        synchronized (this) {
            if (stopTimeout == null) {
                stopTimeout = () -> {
                    if (mStopProgress.getCount() != 0) {
                        Log.w(TAG, "Threads did not stop in " + THREAD_TEAR_DOWN_TIMEOUT_MS + " ms");
                        mFlushingMessages.set(false);
                        mReaderThread.interrupt();
                        mWriterThread.interrupt();
                        boolean timedOut;
                        try {
                            timedOut = !mStopProgress.await(THREAD_INTERRUPT_AWAIT_TIMEOUT_MS,
                                    TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            timedOut = true;
                        }
                        if (timedOut) {
                            Log.w(TAG, "Threads unresponsive to interrupt; notifying of termination anyway");
                        }
                    }
                    if (mThreadsTerminatedCalled.compareAndSet(false, true)) {
                        mFrameParser.onThreadsTerminated(mStopRequested.get());
                    }
                };
            }
            return stopTimeout;
        }
    }

    public InputOutputThreads(Handler handler, FrameParser parser) {
        this.mHandler = handler;
        this.mFrameParser = parser;
    }

    private boolean isStopRequestedAndNoMessageFlushRequested() {
        synchronized (stopRequestAndFlushLock) {
            // The I/O loops keep going while no stop exists or while a flush is in progress.
            return mStopRequested.get() != null && !mFlushingMessages.get();
        }
    }

    public void start(Transport transport) {
        // Both fields are set before either thread starts, so a thread that fails immediately
        // finds both non-null in stop.
        mReaderThread = new ReaderThread(transport);
        mWriterThread = new WriterThread(transport);

        mReaderThread.start();
        mWriterThread.start();
    }

    /**
     * Any non-success close reason code (the majority) will skip any flushing and call
     * {@link Transport#stopTransport} from the stopping thread. With {@link
     * Transport.StopReason#MD_BYEBYE}, the transport is stopped only after the frame parser
     * has flushed the outgoing messages.
     */
    public boolean stop(Transport.StopReason reason) {
        // Returns true only for the caller whose reason is recorded. Calls before start, and any
        // later call, return false with no side effects.
        if (mReaderThread == null || mWriterThread == null) {
            Log.w(TAG, "Asked to stop before started");
            return false;
        }
        synchronized (stopRequestAndFlushLock) {
            boolean success = false;
            do {
                if (mStopRequested.compareAndSet(null, reason)) {
                    // Success, we announced our teardown to the world
                    success = true;
                    break;
                } else if (mStopRequested.get() != null) {
                    // Fail, we raced another teardown declaration so we lost
                    break;
                }
            } while (true);

            if (!success) {
                return false;
            }

            // Set inside the same lock as the reason; see stopRequestAndFlushLock.
            if (Transport.StopReason.MD_BYEBYE.equals(reason)) {
                mFlushingMessages.set(true);
            }
        }

        // Posted before onTerminating, so teardown proceeds after 2500 ms even if the parser never
        // runs its flush callback.
        mHandler.postDelayed(getStopTimeout(), THREAD_TEAR_DOWN_TIMEOUT_MS);

        if (Transport.StopReason.MD_BYEBYE.equals(reason)) {
            // For MD_BYEBYE, the transport is stopped only when the parser runs this callback.
            // Clearing the flag then lets both I/O loops observe the stop and exit.
            mFrameParser.onTerminating(new Runnable() {
                @Override
                public void run() {
                    mReaderThread.mTransport.stopTransport(reason);
                    mFlushingMessages.set(false);
                }
            });
        } else {
            mReaderThread.mTransport.stopTransport(reason);
            mFrameParser.onTerminating(null);
        }

        return true;
    }

    private void threadStopped(InputOutputThread thread) {
        Log.d(TAG, thread.getName() + " is stopping");
        // stop returns true here only when nothing had requested a stop, meaning this thread ended
        // by itself, for example on a short read.
        if (stop(Transport.StopReason.CONNECTION_TERMINATED)) {
            // If threads were still running, something is abnormal.
            Log.w(TAG, thread.getName() + " exiting without stop requested; stop triggered");
        }
        mStopProgress.countDown();
        tearDownIfAllThreadsStopped();
    }

    private void tearDownIfAllThreadsStopped() {
        // Both threads can count down before either checks, so this may post twice. The
        // compareAndSet inside the runnable still limits onThreadsTerminated to one call. With the
        // count at 0, the runnable skips the interrupts.
        if (mStopProgress.getCount() == 0) {
            Runnable stopTimeout = getStopTimeout();
            mHandler.removeCallbacks(stopTimeout);
            // Execute teardown on Handler thread rather than wherever this last
            // 'stopped' listener was triggered (could be ReadThread or WriterThread).
            // This is to enforce asynchronous teardown and collate all that work
            // onto the same thread.
            mHandler.post(stopTimeout);
        }
    }

    private String hexdumpBuffer(byte[] received, int size) {
        StringBuilder sb = new StringBuilder();
        // Prints bytes up to index 32 inclusive. A size of 33 or more prints 33 bytes followed by
        // "..."; a size of 10 prints all 10.
        for (int i = 0; i < size; ++i) {
            sb.append(String.format(" %02x", received[i]));
            if (i == 32) {
                sb.append("...");
                break;
            }
        }
        return sb.toString();
    }
}
