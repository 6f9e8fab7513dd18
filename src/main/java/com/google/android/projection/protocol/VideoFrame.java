package com.google.android.projection.protocol;

import java.nio.ByteBuffer;

/** One encoded video frame of a session, in a heap buffer from position 0 to its limit. */
public class VideoFrame {
    public final int sessionId;
    public final long timestamp;
    public ByteBuffer data;
    /** Set on the decoder configuration that handleCodecConfig queues among the frames. */
    public boolean codecConfig;

    public VideoFrame(int sessionId, long timestamp, ByteBuffer data) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.data = data;
    }
}
