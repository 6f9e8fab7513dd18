package carplay;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the device's local (Unix) server socket, which Robolectric does not give: the name
 * is taken as a file path (app.audio.VideoReceiver.socketName pointed at a temp file) and served by
 * a JDK Unix-domain server channel; each accepted connection is a LocalSocket whose streams are that
 * connection ({@link ShadowLocalSocket}). The CarPlay daemon stand-in connects to the same path.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private ServerSocketChannel channel;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        Path path = Path.of(name);
        Files.deleteIfExists(path);
        channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        channel.bind(UnixDomainSocketAddress.of(path));
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        ShadowLocalSocket shadow = Shadow.extract(socket);
        shadow.channel = channel.accept();
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        channel.close();
    }
}
