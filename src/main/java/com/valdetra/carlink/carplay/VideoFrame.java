/*
 * Holds the parse state that StreamReceiver keeps across reads: the start code pattern, a 2 MiB
 * buffer for the frame being built, a 2 MiB buffer for the header search, and the positions into
 * them. Both buffers are allocated only on first use.
 */
package com.valdetra.carlink.carplay;

import android.util.SparseArray;

public final class VideoFrame {
    public final byte[] startCode;
    public final kotlin.Lazy data;
    public final kotlin.Lazy checkedHeader;
    public final kotlin.Lazy recycles;
    public int startCodeLen;
    public boolean headerFound;
    public int writePos;
    public int readPos;
    public int scanPos;
    public int frameLen;

    public VideoFrame() {
        byte[] startCode = {0, 0, 0, 1};
        this.startCode = startCode;
        // Its size caps the frame length that StreamReceiver accepts.
        this.data = kotlin.LazyKt.lazy(() -> new byte[2 * 1024 * 1024]);
        this.checkedHeader = kotlin.LazyKt.lazy(() -> new SparseArray<Boolean>());
        this.recycles = kotlin.LazyKt.lazy(() -> new byte[2 * 1024 * 1024]);
        this.headerFound = false;

        ((SparseArray) this.checkedHeader.getValue()).clear();
        this.startCodeLen = 0;
        this.writePos = 0;
        this.readPos = 0;
        this.scanPos = 0;
        this.frameLen = 0;
    }

    /**
     * Allocates the search buffer on the first call.
     */
    public final byte[] getRecycles() {
        return (byte[]) this.recycles.getValue();
    }
}
