/*
 * Chooses and opens a transport for a connection request by asking each delegate in turn. The
 * builder fixes the delegate list at build time: a USB host delegate, a USB accessory delegate
 * and, only when a server socket provider is set, a TCP delegate. open returns the handle of the
 * first delegate that accepts the parcelable, and shutdown releases every delegate once.
 * Connection results reach the caller through Callback, not through the return value of open.
 */
package com.google.android.projection.transport;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.projection.logging.Log;
import com.google.android.projection.protocol.Transport;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class TransportFactory {
    private static final String TAG = "AHU.TRANSPORT_FACTORY";
    private static final int READ_TIMEOUT_IN_MILLIS = 10000;
    private static final int RECEIVE_SOCKET_BUFFER_SIZE = 64 * 1024;
    private static final boolean TCP_NO_DELAY_ON = true;
    /**
     * Handle for delegates that finish opening synchronously and have nothing to cancel; interrupt
     * does nothing.
     */
    static final FactoryHandle DO_NOTHING_HANDLE =
        new FactoryHandle() {
            @Override
            public void interrupt() {}
        };
    private List<TransportFactoryDelegate> delegates;
    /**
     * Starts true and is cleared only by shutdown, which makes shutdown run the delegates at most
     * once.
     */
    private boolean mIsInitialized = true;

    @Nullable
    public FactoryHandle open(Parcelable parcelable, Callback callback) throws IOException {
        Log.d(TAG, "Starting...");
        // Order matters: with the built list a UsbDevice goes to the host delegate, a UsbAccessory
        // to the accessory delegate, and null to the TCP delegate if present; an IOException from
        // a delegate stops the search and propagates.
        for (TransportFactoryDelegate delegate : delegates) {
            FactoryHandle factoryHandle = delegate.tryOpen(parcelable, callback);
            if (factoryHandle != null) {
                Log.d(TAG, "Start sequence finished.");
                return factoryHandle;
            }
        }
        // Reached when no delegate accepts the parcelable, for example null when no server socket
        // provider was set.
        Log.w(TAG, "Unable to handle " + parcelable);
        return null;
    }

    public void shutdown() {
        if (mIsInitialized) {
            Log.d(TAG, "Shutting down...");
            mIsInitialized = false;
            for (TransportFactoryDelegate delegate : delegates) {
                delegate.shutdown();
            }
            Log.d(TAG, "Shutdown completed.");
        }
    }

    /**
     * Neither checks nor clears mIsInitialized, so it can run before or after shutdown and more
     * than once; the TCP delegate's shutdown only drops its server socket reference.
     */
    public void shutdownTcpDelegate() {
        for (TransportFactoryDelegate delegate : delegates) {
            if (delegate instanceof TcpDelegate) {
                delegate.shutdown();
            }
        }
    }

    private TransportFactory() {

    }

    public static Builder builder() {
        return new Builder();
    }

    public interface TransportFactoryDelegate {
        /**
         * Returns null to decline the parcelable so the factory tries the next delegate; a
         * non-null handle means this delegate took the request.
         */
        @Nullable
        FactoryHandle tryOpen(Parcelable parcelable, Callback callback) throws IOException;

        void shutdown();
    }

    public interface Callback {

        void onConnected(Transport transport);

        /** Called on disconnection. */
        void onDisconnected();
    }

    public interface FactoryHandle {
        void interrupt() throws InterruptedException;
    }

    /**
     * Defaults: 10000 ms read timeout, 64 KiB receive buffer, TCP no-delay on. The TCP delegate
     * keeps a reference to this object and reads its public fields at each accepted connection, so
     * later changes affect later connections.
     */
    public static class TcpConnectionSocketOptions {

        public int readTimeoutInMillis = READ_TIMEOUT_IN_MILLIS;
        public int readSocketBufferSize = RECEIVE_SOCKET_BUFFER_SIZE;
        public boolean enableSendNoDelay = TCP_NO_DELAY_ON;
    }

    public static class Builder {
        private ServerSocketProvider mServerSocketProvider;
        private TcpConnectionSocketOptions mConnectionSocketOptions =
            new TcpConnectionSocketOptions();
        private Context mContext;

        public TransportFactory build() {
            // The USB delegates register broadcast receivers on the application context in their
            // constructors, so a context is needed before they are created.
            if (mContext == null) {
                throw new IllegalArgumentException("Context was not provided");
            }
            TransportFactory transportFactory = new TransportFactory();
            // Each build call creates new delegates and so registers a new pair of receivers;
            // Arrays.asList gives a fixed-size list.
            if (mServerSocketProvider != null) {
                transportFactory.delegates =
                    Arrays.asList(
                        new UsbHostDelegate(mContext),
                        new UsbAccessoryDelegate(mContext),
                        new TcpDelegate(mServerSocketProvider, mConnectionSocketOptions));
            } else {
                transportFactory.delegates =
                    Arrays.asList(
                        new UsbHostDelegate(mContext), new UsbAccessoryDelegate(mContext));
            }

            return transportFactory;
        }

        /** the application Context is required for registering receivers */
        @CanIgnoreReturnValue
        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        @CanIgnoreReturnValue
        public Builder setServerSocketProvider(ServerSocketProvider serverSocketProvider) {
            this.mServerSocketProvider = serverSocketProvider;
            return this;
        }

        @CanIgnoreReturnValue
        public Builder setTcpConnectionSocketOptions(
            TcpConnectionSocketOptions connectionSocketOptions) {
            this.mConnectionSocketOptions = connectionSocketOptions;
            return this;
        }
    }
}
