package com.google.android.projection.common;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * Heap buffers for video frames. A buffer taken with getBuffer goes back with returnBuffer once
 * its frame is decoded, and is handed out again for a frame that fits in it.
 */
public final class BufferPool {
    private static final int MAX_POOLED_BUFFERS = 16;
    private static final ArrayDeque<ByteBuffer> sBuffers = new ArrayDeque<>();

    private BufferPool() {}

    /** Returns a heap buffer with position 0 and limit size. */
    public static synchronized ByteBuffer getBuffer(int size) {
        for (int i = sBuffers.size(); i > 0; i--) {
            ByteBuffer buffer = sBuffers.pollFirst();
            if (buffer.capacity() >= size) {
                buffer.clear();
                buffer.limit(size);
                return buffer;
            }
            sBuffers.addLast(buffer);
        }
        return ByteBuffer.allocate(size);
    }

    public static synchronized void returnBuffer(ByteBuffer buffer) {
        if (buffer != null && buffer.hasArray() && sBuffers.size() < MAX_POOLED_BUFFERS) {
            sBuffers.addLast(buffer);
        }
    }
}
