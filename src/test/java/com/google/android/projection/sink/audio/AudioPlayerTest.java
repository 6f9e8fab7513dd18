package com.google.android.projection.sink.audio;

import static com.valdetra.carlink.StartedService.awaitUntil;
import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.AudioSink;
import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.sink.GalIntegration;
import com.google.android.projection.sink.InstrumentClusterListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioPlayerTest.AckedFrames.class)
public class AudioPlayerTest {

    /** The acks the session's audio service would send to the phone. */
    @Implements(AudioSink.class)
    public static class AckedFrames {
        static final List<String> acks = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void ackFrames(int session, int count) {
            acks.add(session + ":" + count);
        }
    }

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener track =
            (audioTrack, data, format) -> {
                synchronized (played) {
                    played.write(data, 0, data.length);
                }
            };
    private AudioPlayer player;

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(track);
        if (player != null) {
            player.tearDown();
        }
    }

    private int playedBytes() {
        synchronized (played) {
            return played.size();
        }
    }

    @Test
    public void playsPcmWhileThePhoneHasFocusAndAcksEveryFrame() throws Exception {
        AckedFrames.acks.clear();
        ShadowAudioTrack.addAudioDataListener(track);
        player = new AudioPlayer(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, null);
        GalIntegration gal = new GalIntegration();
        AudioFocusManager focus = new AudioFocusManager(gal, false);
        gal.init("00:11:22:33:44:55", new int[0], null, null, null, false,
                new AudioSink.AudioListener[] {player}, new MicrophoneRecorder(), null, null, null,
                null, null, null, new InstrumentClusterListener(), focus, null, null, null,
                new Handler(Looper.getMainLooper()), "make", "model", "2026", null);

        player.onSetUp(Protos.MediaCodecType.MEDIA_CODEC_AUDIO_PCM.getNumber());
        focus.handleAudioFocusRequest(GalReceiver.AUDIO_FOCUS_GAIN);
        player.onStart(7);
        byte[] frame = new byte[8192];
        frame[0] = 42;
        for (int i = 0; i < 3; i++) {
            player.onAudioData(7, i * 42_666L, frame);
        }
        awaitUntil(() -> playedBytes() == 3 * frame.length);
        assertEquals(42, played.toByteArray()[0]);

        // The track reports one frame played; stopping acks the rest of the session.
        player.onPeriodicNotification(null);
        player.onStop(7);
        awaitUntil(() -> AckedFrames.acks.size() == 2);
        assertEquals(List.of("7:1", "7:2"), AckedFrames.acks);

        // Without focus the phone's data is acked at once and not played.
        focus.handleAudioFocusRequest(GalReceiver.AUDIO_FOCUS_RELEASE);
        player.onAudioData(8, 0L, frame);
        assertEquals(List.of("7:1", "7:2", "8:1"), AckedFrames.acks);
        assertEquals(3 * frame.length, playedBytes());
    }
}
