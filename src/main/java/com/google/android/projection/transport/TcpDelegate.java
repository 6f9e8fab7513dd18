/*
 * Accepts one TCP connection on a background thread and reports it as a TcpTransport through the
 * factory callback. tryOpen handles only a null parcelable; it gets the server socket from the
 * provider the first time, gives it a 3 s accept timeout, and starts a listener that loops on
 * accept until a client connects, the thread is told to stop, or shutdown drops the socket
 * reference. The returned handle stops the listener, and after shutdown the next tryOpen fetches a
 * fresh server socket.
 */
package com.google.android.projection.transport;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.projection.logging.Log;
import com.google.android.projection.transport.net.TcpTransport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

class TcpDelegate implements TransportFactory.TransportFactoryDelegate {

    private static final String TAG = "AHU.TCP_CONNECTION";

    /**
     * Bounds each accept call so the listener wakes at least every 3 s to recheck threadRunning
     * and the server socket reference.
     */
    private static final int SOCKET_ACCEPT_TIMEOUT_MILLIS = 3_000;
    private final ServerSocketProvider mServerSocketProvider;
    private final TransportFactory.TcpConnectionSocketOptions mConnectionSocketOptions;
    @Nullable
    private ServerSocket mServerSocket;
    private boolean threadRunning = true;

    public TcpDelegate(
        ServerSocketProvider serverSocketProvider,
        TransportFactory.TcpConnectionSocketOptions connectionSocketOptions) {
        this.mServerSocketProvider = serverSocketProvider;
        this.mConnectionSocketOptions = connectionSocketOptions;
    }

    @Override
    @Nullable
    public TransportFactory.FactoryHandle tryOpen(
        Parcelable parcelable, TransportFactory.Callback callback) throws SocketException {
        // A non-null parcelable is left for the USB delegates; returning null lets the factory try
        // the next delegate.
        if (parcelable != null) {
            return null;
        }
        if (mServerSocket == null) {
            mServerSocket = mServerSocketProvider.getServerSocket();
            mServerSocket.setSoTimeout(SOCKET_ACCEPT_TIMEOUT_MILLIS);
        }
        threadRunning = true;
        Thread thread =
            new Thread("TCP server") {
                @Override
                public void run() {
                    Log.i(TAG, "Listening on: " + mServerSocket);
                    for (; threadRunning; ) {
                        try {
                            // Reads the field once into a local so the null check and the accept
                            // use the same reference even if shutdown clears the field meanwhile.
                            ServerSocket serverSocket = mServerSocket;
                            if (serverSocket == null) {
                                break;
                            }
                            Socket socket = serverSocket.accept();
                            applySocketOptions(socket);
                            TcpTransport transport = new TcpTransport(socket);
                            // The thread ends after the first accepted connection, and the
                            // callback gets onConnected but no onDisconnected from this thread.
                            callback.onConnected(transport);
                            return;
                        } catch (SocketTimeoutException e) {
                            if (isInterrupted()) {
                                break;
                            }
                            Log.d(TAG, "Socket accept timed out; retrying");
                        } catch (IOException e) {
                            if (!isInterrupted()) {
                                Log.e(TAG, "Can't listen to socket: " + e);
                            }
                            break;
                        }
                    }
                    // Reached on every stop other than a connection: the flag cleared, a null
                    // server socket, an interrupt seen after an accept timeout, or any other
                    // IOException.
                    callback.onDisconnected();
                }
            };
        thread.start();
        return new TransportFactory.FactoryHandle() {
            @Override
            public void interrupt() throws InterruptedException {
                threadRunning = false;
                thread.interrupt();
                // join waits at most 500 ms, so it can return before the listener, which may be
                // blocked in a 3 s accept, has finished.
                thread.join(500);
            }
        };
    }

    private void applySocketOptions(Socket socket) throws SocketException {
        // Non-positive values leave the socket's own setting in place; with the default options
        // this sets a 10000 ms read timeout and a 65536-byte receive buffer.
        if (mConnectionSocketOptions.readTimeoutInMillis > 0) {
            Log.d(
                TAG,
                "Set read timeout " + mConnectionSocketOptions.readTimeoutInMillis);
            socket.setSoTimeout(mConnectionSocketOptions.readTimeoutInMillis);
        }

        if (mConnectionSocketOptions.readSocketBufferSize > 0) {
            Log.d(
                TAG,
                "Set receive buffer size "
                    + mConnectionSocketOptions.readSocketBufferSize);
            socket.setReceiveBufferSize(mConnectionSocketOptions.readSocketBufferSize);
        }

        // The option is applied only when true, so false leaves the socket's current no-delay
        // setting unchanged.
        if (mConnectionSocketOptions.enableSendNoDelay) {
            Log.d(TAG, "Enable tcp no delay");
            socket.setTcpNoDelay(mConnectionSocketOptions.enableSendNoDelay);
        }
    }

    @Override
    public void shutdown() {
        // Only drops the reference: a running listener sees null on its next pass and calls
        // onDisconnected, and a later tryOpen asks the provider for a new server socket.
        mServerSocket = null;
    }
}
