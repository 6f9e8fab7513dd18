/*
 * Adapts a pair of plain Java streams to the Transport contract: read and write pass straight
 * through to the input and output stream, and stopping the transport closes both streams whatever
 * the stop reason.
 */
package com.google.android.projection.transport;

import com.google.android.projection.logging.Log;
import com.google.android.projection.protocol.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamTransport extends Transport {
    private static final String TAG = "AHU.TRANSPORT";

    private final InputStream mInputStream;
    private final OutputStream mOutputStream;

    public StreamTransport(InputStream inputStream, OutputStream outputStream) {
        this.mInputStream = inputStream;
        this.mOutputStream = outputStream;
    }

    @Override
    public void stopTransport(StopReason stopReason) {
        // Each stream is closed in its own try block, so an IOException while closing the input is
        // only logged and the output is still closed.
        try {
            mInputStream.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to close InputStream: " + e);
        }

        try {
            mOutputStream.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to close OutputStream: " + e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Returns what InputStream.read returns: the count of bytes read, or -1 at end of stream.
        return mInputStream.read(buffer, offset, length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        mOutputStream.write(buffer, offset, length);
    }
}
