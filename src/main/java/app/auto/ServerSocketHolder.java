/*
 * Opens one TCP server socket on the controller's configured listen port when first needed, then
 * caches it. getServerSocket returns the cached socket until invalidateSocket closes it and clears
 * the field; the next call then binds a new one.
 */
package app.auto;

import com.google.android.projection.transport.ServerSocketProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public final class ServerSocketHolder implements ServerSocketProvider {
    public ServerSocket serverSocket;
    public final AutoController controller;

    public ServerSocketHolder(AutoController autoController) {
        this.controller = autoController;
        this.serverSocket = null;
    }

    public final ServerSocket getServerSocket() {
        try {
            if (this.serverSocket == null) {
                ServerSocket socket = new ServerSocket();
                // Address reuse is set before bind, so a port still held in TIME_WAIT by a closed
                // socket can be bound again.
                socket.setReuseAddress(true);
                try {
                    socket.bind(new InetSocketAddress(this.controller.settings.getListenTcpPort()));
                } catch (IOException e) {
                    // A failed bind closes the unbound socket so it does not leak, and the error
                    // is rethrown.
                    socket.close();
                    throw e;
                }
                this.serverSocket = socket;
            }
        } catch (IOException e) {
            // Any IOException reaches the caller as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }

        return this.serverSocket;
    }

    public final void invalidateSocket() {
        if (this.serverSocket != null) {
            try {
                this.serverSocket.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }finally {
                // The field is cleared even when close fails, so a later get opens a new socket.
                this.serverSocket = null;
            }
        }
    }
}
