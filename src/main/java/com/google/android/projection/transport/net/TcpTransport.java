package com.google.android.projection.transport.net;

import com.google.android.projection.transport.StreamTransport;

import java.io.IOException;
import java.net.Socket;

/** Transport over an accepted TCP connection; closing its streams closes the socket. */
public class TcpTransport extends StreamTransport {
    public TcpTransport(Socket socket) throws IOException {
        super(socket.getInputStream(), socket.getOutputStream());
    }
}
