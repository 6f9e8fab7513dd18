package com.valdetra.carlink.carplay;

import android.util.SparseArray;

public final class VideoFrame {
    public final byte[] startCode;
    public final s.a_2 data;
    public final s.a_2 checkedHeader;
    public final s.a_2 recycles;
    public int startCodeLen;
    public boolean headerFound;
    public int writePos;
    public int readPos;
    public int scanPos;
    public int frameLen;

    public VideoFrame() {
        byte[] startCode = {0, 0, 0, 1};
        this.startCode = startCode;
        this.data = kotlin.a_2.c(VideoFrame$data$2.INSTANCE);
        this.checkedHeader = kotlin.a_2.c(VideoFrame$checkedHeader$2.INSTANCE);
        this.recycles = kotlin.a_2.c(VideoFrame$recycles$2.INSTANCE);
        this.headerFound = false;

        ((SparseArray) this.checkedHeader.getValue()).clear();
        this.startCodeLen = 0;
        this.writePos = 0;
        this.readPos = 0;
        this.scanPos = 0;
        this.frameLen = 0;
    }

    public final byte[] getRecycles() {
        return (byte[]) this.recycles.getValue();
    }
}
