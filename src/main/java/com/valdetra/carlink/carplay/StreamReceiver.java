/*
 * Reads a byte stream from a local socket on its own thread, cuts it into frames and hands each
 * complete frame to a VideoReceiver queue. On the wire each frame is a four-byte little-endian
 * length, then the 00 00 00 01 start code, then the payload; the length counts the start code
 * bytes. The parse state lives in one lazily created VideoFrame that the run loop feeds byte by
 * byte, switching between a header search in its recycle buffer and filling its data buffer.
 * Another thread ends the loop with stopReceiving, and when /sdcard/cprecord exists, raw reads and
 * finished frames are also written to two files.
 */
package com.valdetra.carlink.carplay;

import android.net.LocalSocket;
import android.util.SparseArray;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;

import app.audio.CarplayServer;
import app.audio.VideoReceiver;
import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;

public final class StreamReceiver extends Thread {
    public final VideoReceiver frameSink;
    public final LocalSocket socket;
    /**
     * Size of each read; run allocates a new buffer of this size for every read.
     */
    public final int bufferSize;
    /**
     * Cleared by stopReceiving or at end of stream; run checks it with isInterrupted before each
     * read and again before using the bytes read.
     */
    public boolean running;
    public final FileOutputStream rawOutput;
    public final FileOutputStream handledOutput;
    /**
     * The parser state, created on the first getValue call and kept across reads, so one frame may
     * span several reads.
     */
    public final kotlin.Lazy frame;

    public StreamReceiver(VideoReceiver videoReceiver, LocalSocket localSocket) throws FileNotFoundException {
        this.frameSink = videoReceiver;
        this.socket = localSocket;
        this.bufferSize = 1024 * 1024;
        this.running = true;
        videoReceiver.clearQueue();
        // Streams are only recorded when the debug folder exists
        File filesDir = new File("/sdcard/cprecord");
        if (!(filesDir.exists() && filesDir.isDirectory())) {
            this.rawOutput = null;
        } else {
            // FileOutputStream truncates an existing recording, and a failure to open it throws
            // FileNotFoundException out of the constructor.
            this.rawOutput = new FileOutputStream("/sdcard/cprecord/receiver.h264");
        }
        if (!(filesDir.exists() && filesDir.isDirectory())) {
            this.handledOutput = null;
        } else {
            this.handledOutput = new FileOutputStream("/sdcard/cprecord/handled.h264");
        }
        this.frame = kotlin.LazyKt.lazy(VideoFrame::new);
    }

    /**
     * Each step sits in its own try, so a failure in one still lets the later ones run. Clearing
     * running first makes the loop exit once closing the socket makes the pending read fail;
     * interrupt reaches a thread that is waiting elsewhere.
     */
    public final void stopReceiving() {
        LocalSocket socket = this.socket;
        Logger.logError("HDL", "Tableware joinStop  ------- 0");
        this.running = false;
        try {
            socket.getInputStream().close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            socket.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            interrupt();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Logger.logError("HDL", "Tableware joinStop  ------- 6");
    }

    @Override
    public final void run() {
        try {
            BufferedInputStream ios;
            try {
                ios = new BufferedInputStream(this.socket.getInputStream());
            } catch (Exception exception) {
                Logger.logError("HDL", "Tableware: " + getName() + "  ------- run() ios ERROR!!");
                ios = null;
            }
            // Without a stream the thread ends at once; finally still closes any recording files.
            if (ios == null) {
                return;
            }
            Logger.logError("HDL", "Tableware: " + getName() + "  ------- run() isRunning: " + this.running + "  isInterrupted: " + this.isInterrupted());
            while (this.running && !this.isInterrupted()) {
                int length;
                byte[] byteBuffer = new byte[this.bufferSize];
                try {
                    // A read failure, as after stopReceiving closes the socket, is treated like
                    // end of stream.
                    length = ios.read(byteBuffer);
                } catch (Exception ignore) {
                    length = -1;
                }
                Logger.logError("Data", "Tableware: " + getName() + "  ------- read data len: " + length);
                if (length >= 0) {
                    // Trims to the bytes actually read; a read of 0 bytes gives an empty array and
                    // the loop simply reads again.
                    byte[] tempBuffer = Arrays.copyOf(byteBuffer, length);
                    // Checked again because stopReceiving may have run while read was blocked;
                    // bytes read at that point are dropped.
                    if (!this.isInterrupted() && this.running) {
                        if (this.rawOutput != null) {
                            rawOutput.write(tempBuffer);
                        }
                        if (this.rawOutput != null) {
                            rawOutput.flush();
                        }
                        byte[] sample;
                        boolean isCompleted;
                        // Each byte either extends the frame being filled or joins the header
                        // search.
                        for (byte b : tempBuffer) {
                            VideoFrame videoFrame = (VideoFrame) this.frame.getValue();
                            if (videoFrame.headerFound) {
                                byte[] destination = (byte[]) videoFrame.data.getValue();
                                videoFrame.writePos++;
                                destination[videoFrame.writePos - 1] = b;
                                // The frame completes only when writePos reaches a positive
                                // frameLen.
                                isCompleted = videoFrame.frameLen > 0 && videoFrame.writePos == videoFrame.frameLen;
                            } else {
                                byte[] recycles = videoFrame.getRecycles();
                                // When the 2 MiB search buffer fills without a valid header, it is
                                // zeroed and the search restarts at index 0.
                                if (videoFrame.readPos >= recycles.length) {
                                    Arrays.fill(recycles, (byte) 0);
                                    videoFrame.readPos = 0;
                                    videoFrame.scanPos = 0;
                                }
                                videoFrame.readPos++;
                                recycles[videoFrame.readPos - 1] = b;
                                // The search begins once at least 8 bytes are buffered: four
                                // length bytes plus four start code bytes.
                                if (videoFrame.readPos >= 8) {
                                    // Look for a 00 00 00 01 start code; the four bytes before it hold the frame length
                                    byte[] array = videoFrame.getRecycles();
                                    // scanPos grows by one per byte, so each search starts one
                                    // index later than the one before.
                                    videoFrame.scanPos++;
                                    int length2 = array.length - 3;
                                    int startCodeIndex = -1;
                                    for (int j = videoFrame.scanPos - 1; j < length2; j++) {
                                        if (array[j + 0] == 0 && array[j + 1] == 0 && array[j + 2] == 0 && array[j + 3] == 1) {
                                            videoFrame.startCodeLen = 4;
                                            startCodeIndex = j;
                                            break;
                                        }
                                    }
                                    int position = startCodeIndex;
                                    // A match at index 0 is ignored, since no length bytes can
                                    // come before it.
                                    if (position > 0) {
                                        // A match at index 1 to 3 has fewer than four bytes before
                                        // it, so no length can be read: startCodeLen drops to 3,
                                        // command 0xd2 with {4} goes to the CarPlay session when
                                        // one exists, and no frame starts.
                                        if (videoFrame.startCodeLen == 4 && position - videoFrame.startCodeLen < 0) {
                                            videoFrame.startCodeLen--;
                                            CarLinkService service = CarLink.me.getService();
                                            if (service != null) {
                                                CarplayServer carplaySession = service.carPlaySession;
                                                if (carplaySession != null) {
                                                    carplaySession.sendCommand(0xd2, null, new int[]{4});
                                                }
                                            }
                                        } else {
                                            byte fram0 = videoFrame.getRecycles()[position - 1];
                                            byte fram1 = videoFrame.getRecycles()[position - 2];
                                            byte fram2 = videoFrame.getRecycles()[position - 3];
                                            byte fram3 = videoFrame.getRecycles()[position - 4];
                                            // The byte just before the start code is the high
                                            // byte. Example: buffered bytes 20 00 00 00 00 00 00
                                            // 01 put the start code at index 4 and give hl =
                                            // 0x00000020 = 32.
                                            int hl = (fram0 & 0xff) << 24 | (fram1 & 0xff) << 16 | (fram2 & 0xff) << 8 | (fram3 & 0xff) << 0;
                                            byte[] frameData = (byte[]) videoFrame.data.getValue();
                                            // Valid lengths run from startCodeLen + 1 up to the 2
                                            // MiB data buffer; a set top bit makes hl negative, so
                                            // that length is invalid too.
                                            if (hl <= videoFrame.startCodeLen || hl > frameData.length) {
                                                // The length does not fit the frame buffer: drop this header and search again
                                                Logger.logError("Data", "Tableware: " + getName() + "  ------- invalid frame len: " + hl);
                                                videoFrame.headerFound = false;
                                                ((SparseArray) videoFrame.checkedHeader.getValue()).clear();
                                                videoFrame.startCodeLen = 0;
                                                videoFrame.writePos = 0;
                                                videoFrame.readPos = 0;
                                                videoFrame.scanPos = 0;
                                                videoFrame.frameLen = 0;
                                            } else {
                                                // Example: with startCodeLen 4 and hl 32, data gets
                                                // 00 00 00 01 at indexes 0 to 3, writePos becomes 4,
                                                // and 28 more bytes complete the frame.
                                                videoFrame.headerFound = true;
                                                videoFrame.frameLen = hl;
                                                // offset skips the leading zeros that startCodeLen
                                                // does not count, so a startCodeLen of 3 copies only
                                                // 00 00 01.
                                                int offset = videoFrame.startCode.length - videoFrame.startCodeLen;
                                                byte[] byteArray = videoFrame.startCode;
                                                System.arraycopy(byteArray, offset, frameData, 0, byteArray.length - offset);
                                                videoFrame.writePos = videoFrame.startCodeLen;
                                            }
                                        }
                                    }
                                }
                                isCompleted = false;
                            }
                            if (!isCompleted) {
                                VideoFrame videoFrame2 = (VideoFrame) this.frame.getValue();
                                if (videoFrame2.startCodeLen == -1) {
                                    VideoFrame videoFrame3 = (VideoFrame) this.frame.getValue();
                                    if (videoFrame3.startCodeLen == -1) {
                                        videoFrame3.startCodeLen = 0;
                                    }
                                }
                                continue;
                            }

                            VideoFrame videoFrame4 = (VideoFrame) this.frame.getValue();
                            // The frame is copied out because the data buffer is reused for the
                            // next frame.
                            sample = Arrays.copyOf((byte[]) videoFrame4.data.getValue(), videoFrame4.frameLen);

                            VideoFrame videoFrame5 = (VideoFrame) this.frame.getValue();
                            // Resets the parser so the next byte starts a new header search.
                            videoFrame5.headerFound = false;
                            ((SparseArray) videoFrame5.checkedHeader.getValue()).clear();
                            videoFrame5.startCodeLen = 0;
                            videoFrame5.writePos = 0;
                            videoFrame5.readPos = 0;
                            videoFrame5.scanPos = 0;
                            videoFrame5.frameLen = 0;
                            VideoReceiver receiver = frameSink;
                            // The receiver's lock is held while the frame is added to its queue.
                            synchronized (receiver.lock) {
                                // stopReceiving interrupts a put that waits on a full queue.
                                try {
                                    receiver.queue.put(sample);
                                } catch (InterruptedException e) {
                                    // Ends the thread; finally still closes the recording files.
                                    return;
                                }
                            }

                            // handled.h264 gets only complete frames, while receiver.h264 gets
                            // every byte read.
                            if (handledOutput != null)
                                handledOutput.write(sample);
                            if (handledOutput != null)
                                handledOutput.flush();
                        }
                    }
                } else {
                    // The stream has ended or failed, so the loop stops and closes the socket.
                    this.running = false;
                }
                // Once stopped, closes the stream and the socket before the loop condition ends
                // the loop.
                if (this.running && !this.isInterrupted()) continue;
                try {
                    ios.close();
                    socket.close();
                } catch (Exception ignore2) {
                }
            }
        } catch (Throwable thrown) {
            // Rethrown unchanged; finally then closes the recording files.
            throw sneakyThrow(thrown);
        } finally {
            try {
                if (rawOutput != null) rawOutput.close();
            } catch (Exception ignore) {
            }
            try {
                if (handledOutput != null) handledOutput.close();
            } catch (Exception ignore) {
            }
        }
    }

    // Rethrows checked exceptions such as IOException without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
