package carplay;

import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

/**
 * Stand-in for a connected local socket (see {@link ShadowLocalServerSocket}): reads and closes the
 * JDK Unix-domain connection that the server channel accepted.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    SocketChannel channel;

    @Implementation
    protected InputStream getInputStream() {
        return Channels.newInputStream(channel);
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) channel.close();
    }
}
