package com.google.android.projection.transport.net;

import com.google.android.projection.logging.Log;
import com.google.android.projection.protocol.Transport;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** Transport over an accepted TCP connection. */
public class TcpTransport extends Transport {
    private static final String TAG = "AHU.TCP_TRANSPORT";

    private final Socket mSocket;
    private final InputStream mInputStream;
    private final OutputStream mOutputStream;

    public TcpTransport(Socket socket) throws IOException {
        mSocket = socket;
        mInputStream = socket.getInputStream();
        mOutputStream = socket.getOutputStream();
    }

    @Override
    public void stopTransport(StopReason stopReason) {
        Log.i(TAG, "Closing " + mSocket + ": " + stopReason);
        try {
            mSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to close socket: " + e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int bytesRead = mInputStream.read(buffer, offset, length);
        // The reader retries short reads, so the end of the stream must end it.
        if (bytesRead < 0) {
            throw new EOFException("Connection closed by peer");
        }
        return bytesRead;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        mOutputStream.write(buffer, offset, length);
        mOutputStream.flush();
    }
}
