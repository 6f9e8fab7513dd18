package com.google.android.projection.transport;

import java.net.ServerSocket;

/** Hands TcpDelegate the bound server socket on which the phone connects. */
public interface ServerSocketProvider {
    ServerSocket getServerSocket();
}
