package media;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Stand-in for the device's media decoder behind MediaPlayer, which Robolectric's MediaPlayer
 * lacks (it plays only sources it is told about). install() lets it take the app's raw sounds
 * (WAV files opened by file descriptor, as NativeAudioPlayerBase does): each gets its duration
 * from its WAV header (data size over byte rate), read where the descriptor points.
 */
public final class WavPlayback {
    private WavPlayback() {}

    /** Robolectric resets both hooks after each test, so each run installs it. */
    public static void install() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String name = fd + "@" + offset;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name),
                    new ShadowMediaPlayer.MediaInfo(durationMillis(fd, offset), 0));
            return name;
        });
    }

    private static int durationMillis(FileDescriptor fd, long offset) {
        // Not closed: closing the stream would close the app's descriptor.
        FileChannel file = new FileInputStream(fd).getChannel();
        ByteBuffer chunk = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        try {
            int byteRate = 0;
            // RIFF header (12 bytes), then chunks of id, size, body: "fmt " holds the byte rate at
            // body offset 8, "data" the samples.
            for (long at = offset + 12; file.read(chunk.clear(), at) == 8; at += 8 + chunk.getInt(4)) {
                String id = new String(chunk.array(), 0, 4, java.nio.charset.StandardCharsets.US_ASCII);
                if (id.equals("fmt ")) {
                    ByteBuffer rate = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
                    file.read(rate, at + 16);
                    byteRate = rate.getInt(0);
                } else if (id.equals("data") && byteRate > 0) {
                    return (int) (chunk.getInt(4) * 1000L / byteRate);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalArgumentException("not a WAV file");
    }
}
