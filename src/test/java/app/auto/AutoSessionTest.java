/*
 * Runs a projection session over the car's TCP server and checks, handler by handler, that phone
 * messages and car-side events each reach their effect. startSession turns on the sink's debug
 * setting, opens the server, connects a loopback socket and waits for fragment.galIntegration.
 * Each test then talks through the Phone on that socket, addressing the fixed service ids below,
 * or drives the toolkit, the controller or the fragment directly and awaits the frame the phone
 * should get. requestAudioFocus is shared by the tests whose audio or keys need the car's focus.
 * closeLink closes the socket before the inherited teardown stops the app.
 */
package app.auto;

import static com.google.android.projection.receiverlib.ShadowGalReceiver.CONTROL_CHANNEL;
import static com.google.android.projection.receiverlib.ShadowGalReceiver.intBody;
import static com.valdetra.carlink.StartedService.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.CarWifi;
import com.google.android.projection.protocol.GalReceiver;
import com.google.android.projection.protocol.VideoSink;
import com.google.android.projection.protocol.SensorSource;
import com.google.android.projection.receiverlib.ShadowAudioSink;
import com.google.android.projection.receiverlib.ShadowAudioSource;
import com.google.android.projection.receiverlib.ShadowGalReceiver;
import com.google.android.projection.receiverlib.ShadowInputSource;
import com.google.android.projection.receiverlib.ShadowVideoSink;
import com.google.android.projection.sink.GalIntegration;
import com.google.android.projection.sink.R;
import com.google.android.projection.sink.debug.DebugContext;
import com.google.android.projection.sink.settings.Settings;
import com.google.android.projection.sink.ui.IntentControllerBroadcastReceiver;
import com.valdetra.carlink.CarLink;

import radio.RadioTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * The session handlers of a projection session that the app starts on its TCP transport, with the
 * phone played through the native receiver stand-in: each phone message reaches its effect.
 */
@RunWith(RadioTestRunner.class)
public class AutoSessionTest extends AutoAppTest {
    /** GalIntegration gives the main display's video sink and input source the first ids. */
    private static final int VIDEO = 15;
    /**
     * The input source's id; touch and key events arrive on it.
     */
    private static final int INPUT = 16;
    /** GalIntegration's service ids of the sensors, the media audio and the microphone. */
    static final int SENSORS = 3;
    private static final int MEDIA_AUDIO = 4;
    private static final int MICROPHONE = 7;

    /**
     * The phone's end of the loopback connection; closing it is how disconnectResetsTheSession
     * simulates the phone leaving.
     */
    private Socket socket;
    private Phone phone;

    @Before
    public void startSession() throws Exception {
        // Debug mode has to be on before the session starts; the navigation panel and the lockout
        // intent tests rely on it.
        new Settings(activity).writeKeyValue(Settings.DEBUG_MODE, true);
        // The TCP server that the wireless start opens; the phone connects to it.
        AutoController.instance.transportFactory.open(null, AutoController.instance);
        // The server socket is bound asynchronously, so connect retries instead of failing on the
        // first refusal.
        socket = connect(port);
        phone = new Phone(socket.getInputStream(), socket.getOutputStream());
        // Blocks every test until the session object exists, so the tests can use galIntegration
        // and its endpoints at once.
        awaitUntil(() -> fragment.galIntegration != null);
    }

    /**
     * Up to 101 attempts 20 ms apart, about 2 s in all; after the last one the ConnectException is
     * rethrown instead of looping forever.
     */
    static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (java.net.ConnectException notYet) {
                if (i == 100) {
                    throw notYet;
                }
                Thread.sleep(20);
            }
        }
    }

    @After
    public void closeLink() throws Exception {
        // Closing the link here ends the session's reader and writer threads, which stopApp then
        // waits for.
        socket.close();
    }

    /** The phone asks for audio focus; returns the answer to the request. */
    private ShadowGalReceiver.Frame requestAudioFocus() throws Exception {
        phone.send(CONTROL_CHANNEL, ShadowGalReceiver.AUDIO_FOCUS_REQUEST,
                intBody(GalReceiver.AUDIO_FOCUS_GAIN));
        // taking the car's focus first tells the phone unsolicited; then the request is answered
        ShadowGalReceiver.Frame state;
        do {
            state = phone.await(CONTROL_CHANNEL, ShadowGalReceiver.AUDIO_FOCUS_STATE);
        } while (state.body.get(4) != 0);
        return state;
    }

    @Test
    public void audioFocusRequestIsAnsweredWithTheFocusState() throws Exception {
        assertEquals(GalReceiver.AUDIO_FOCUS_STATE_GAIN, requestAudioFocus().body.getInt());
    }

    @Test
    public void navigationFocusRequestIsAnswered() throws Exception {
        phone.send(CONTROL_CHANNEL, ShadowGalReceiver.NAVIGATION_FOCUS_REQUEST,
                intBody(GalReceiver.NAVIGATION_FOCUS_STATE_PROJECTED));

        ShadowGalReceiver.Frame state =
                phone.await(CONTROL_CHANNEL, ShadowGalReceiver.NAVIGATION_FOCUS_STATE);
        assertEquals(GalReceiver.NAVIGATION_FOCUS_STATE_PROJECTED, state.body.getInt());
    }

    @Test
    public void byeByeIsAnsweredTheSessionStopsAndAReconnectIsScheduled() throws Exception {
        phone.send(CONTROL_CHANNEL, ShadowGalReceiver.BYEBYE_REQUEST,
                intBody(GalReceiver.BYEBYE_REASON_USER_SELECTION));

        phone.await(CONTROL_CHANNEL, ShadowGalReceiver.BYEBYE_RESPONSE);
        // The car closes the connection after its bye-bye response, so the phone's next read sees
        // end of stream.
        assertEquals(-1, socket.getInputStream().read());
        // the reconnect reports the link as down (state 3, type 0)
        awaitUntil(() -> CarLink.me.getAppModel().linkState.getValue() == 3);
        assertEquals(0, (int) CarLink.me.getAppModel().linkType.getValue());
    }

    @Test
    public void videoFocusRequestIsGrantedAtOnce() throws Exception {
        phone.send(VIDEO, ShadowVideoSink.VIDEO_FOCUS_REQUEST,
                intBody(VideoSink.VIDEO_FOCUS_PROJECTED, 0));

        ShadowGalReceiver.Frame focus = phone.await(VIDEO, ShadowVideoSink.VIDEO_FOCUS);
        assertEquals(VideoSink.VIDEO_FOCUS_PROJECTED, focus.body.getInt());
        // After the focus int, the byte that follows is 0 in the granted reply.
        assertEquals(0, focus.body.get());
    }

    @Test
    public void videoFocusRequestAsksTheUserWhenTheSettingsSaySo() throws Exception {
        // With this preference on, each video focus request waits for the dialog's Grant instead
        // of being answered at once.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("show_vf_dialog", true).commit();

        phone.send(VIDEO, ShadowVideoSink.VIDEO_FOCUS_REQUEST,
                intBody(VideoSink.VIDEO_FOCUS_PROJECTED, 0));
        awaitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(VideoSink.VIDEO_FOCUS_PROJECTED,
                phone.await(VIDEO, ShadowVideoSink.VIDEO_FOCUS).body.getInt());
        // the dialog is shown again for the next request, and its Grant gives that request's focus
        phone.send(VIDEO, ShadowVideoSink.VIDEO_FOCUS_REQUEST,
                intBody(VideoSink.VIDEO_FOCUS_NATIVE, 0));
        // The same dialog object is shown again for the next request, so its isShowing is polled
        // instead of fetching a new latest dialog.
        awaitUntil(dialog::isShowing);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(VideoSink.VIDEO_FOCUS_NATIVE,
                phone.await(VIDEO, ShadowVideoSink.VIDEO_FOCUS).body.getInt());
    }

    @Test
    public void theProjectionIsNotCovered() {
        // With a session running, the surface must be visible and the connect layout hidden.
        assertTrue(fragment.surfaceView.isShown());
        assertFalse(fragment.connectLayout.isShown());
    }

    @Test
    public void phoneMediaAudioPlaysWhileItHasTheFocusAndEachFrameIsAcked() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The audio track writes from the playback thread while the test thread reads the size, so
        // both sides lock the same stream.
        ShadowAudioTrack.OnAudioDataWrittenListener track = (audioTrack, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(track);
        try {
            // The sink must accept the PCM setup before any audio is sent.
            phone.send(MEDIA_AUDIO, ShadowAudioSink.AUDIO_SETUP,
                    intBody(Protos.MediaCodecType.MEDIA_CODEC_AUDIO_PCM.getNumber()));
            assertEquals(Protos.MessageStatus.STATUS_SUCCESS.getNumber(),
                    phone.await(MEDIA_AUDIO, ShadowAudioSink.CONFIG_STATUS).body.getInt());
            requestAudioFocus();
            // Session id 7 ties the start, the data and the later ack together.
            phone.send(MEDIA_AUDIO, ShadowAudioSink.AUDIO_START, intBody(7));
            byte[] frame = new byte[8192];
            frame[0] = 42;
            for (int i = 0; i < 3; i++) {
                // Each data frame is a 4-byte session id, an 8-byte timestamp and 8192 bytes of
                // samples: 12 + 8192 = 8204 bytes, with timestamps 0, 42666 and 85332.
                phone.send(MEDIA_AUDIO, ShadowAudioSink.AUDIO_DATA, ByteBuffer
                        .allocate(12 + frame.length).putInt(7).putLong(i * 42_666L).put(frame).array());
            }
            awaitUntil(() -> {
                synchronized (played) {
                    // All three frames played in full, 3 × 8192 = 24576 bytes.
                    return played.size() == 3 * frame.length;
                }
            });
            // The first played byte is the first frame's marker 42, so the samples reach the track
            // starting with the first frame.
            assertEquals(42, played.toByteArray()[0]);

            // stopping acks the session's frames
            phone.send(MEDIA_AUDIO, ShadowAudioSink.AUDIO_STOP, intBody(7));
            ShadowGalReceiver.Frame ack = phone.await(MEDIA_AUDIO, ShadowAudioSink.AUDIO_ACK);
            assertEquals(7, ack.body.getInt());
            // The ack carries the session id, then the count of frames it covers, here all 3.
            assertEquals(3, ack.body.getInt());

            // without the focus the phone's audio is acked at once and not played
            AutoController.instance.fragment.audioFocusManager.handleAudioFocusRequest(
                    GalReceiver.AUDIO_FOCUS_RELEASE);
            phone.send(MEDIA_AUDIO, ShadowAudioSink.AUDIO_DATA,
                    ByteBuffer.allocate(12 + frame.length).putInt(8).putLong(0).put(frame).array());
            ack = phone.await(MEDIA_AUDIO, ShadowAudioSink.AUDIO_ACK);
            assertEquals(8, ack.body.getInt());
            assertEquals(3 * frame.length, played.size());
        } finally {
            // The listener is static in the shadow, so it is removed even when an assert fails,
            // keeping it out of later tests.
            ShadowAudioTrack.removeAudioDataListener(track);
        }
    }

    @Test
    public void phoneOpensTheMicrophoneAndGetsItsAudio() throws Exception {
        // A 7-byte request: three single bytes 1, 0, 1, then the int 8.
        phone.send(MICROPHONE, ShadowAudioSource.MIC_REQUEST,
                ByteBuffer.allocate(7).put((byte) 1).put((byte) 0).put((byte) 1).putInt(8).array());

        // Status 0 in the response means the microphone opened.
        assertEquals(0, phone.await(MICROPHONE, ShadowAudioSource.MIC_RESPONSE).body.getInt());
        ShadowGalReceiver.Frame audio = phone.await(MICROPHONE, ShadowAudioSource.MIC_DATA);
        // A data frame holds more than a leading int, so audio samples came with it.
        assertTrue(audio.body.remaining() > 4);
        // Acknowledges the received frame by echoing its leading int with a count of 1.
        phone.send(MICROPHONE, ShadowAudioSource.MIC_ACK, intBody(audio.body.getInt(), 1));
    }

    @Test
    public void nightModeAndTheCarsSpeedReachThePhone() throws Exception {
        // the toolkit reports night: the session's sensors tell the phone
        toolkit.modules[0].update(4, new int[] {1}, null, null);
        ShadowGalReceiver.Frame night = phone.await(SENSORS, SensorSource.SENSOR_TYPE_NIGHT_MODE);
        assertEquals(1, night.body.getInt());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        fix.setSpeed(10f);
        fix.setTime(System.currentTimeMillis());
        // The shadow location manager delivers the fix to the session's location listener, which
        // turns it into a sensor frame.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowGalReceiver.Frame location = phone.await(SENSORS, SensorSource.SENSOR_TYPE_LOCATION);
        // Latitude is sent as degrees times 10^7: 48.1 becomes 481,000,000.
        assertEquals(481_000_000, location.body.getInt());
        // latitude, longitude, accuracy and altitude (each with its flag), then the speed's
        location.body.position(24);
        assertEquals(1, location.body.getInt());
        // Speed goes out as m/s times 1000, so 10 m/s becomes 10,000, after its flag 1.
        assertEquals(10_000, location.body.getInt());
    }

    @Test
    public void touchOnTheSurfaceGoesToThePhone() throws Exception {
        // A down event at (100, 50) given to the projection surface must be forwarded as touch
        // input.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0);
        fragment.surfaceView.dispatchTouchEvent(touch);

        ShadowGalReceiver.Frame event = phone.await(INPUT, ShadowInputSource.TOUCH_EVENT);
        assertEquals(MotionEvent.ACTION_DOWN, event.body.getInt());
        // The body's first int is the action; the int that follows is 1.
        assertEquals(1, event.body.getInt());
    }

    @Test
    public void keyInjectedThroughTheVerificationChannelGoesToThePhone() throws Exception {
        Protos.KeyEvent.Key key = Protos.KeyEvent.Key.newBuilder().setKeycode(KeyEvent.KEYCODE_MEDIA_NEXT).setDown(true).build();
        // Wraps a single MEDIA_NEXT key-down in an inject-input message and feeds its bytes to the
        // verification extension, as if it came over that channel.
        fragment.galIntegration.galVerificationVendorExtension.injectInputCallback(Protos.GalVerificationInjectInput.newBuilder()
                .setInput(Protos.InputReport.newBuilder().setKeyEvent(Protos.KeyEvent.newBuilder().addKeys(key))).build().toByteArray());

        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, phone.await(INPUT, ShadowInputSource.KEY_EVENT).body.getInt());
    }

    @Test
    public void disconnectResetsTheSessionAndReturnsToTheLogoScreen() throws Exception {
        socket.close();

        // Both the session clearing and the return to the logo screen are awaited together, since
        // they happen on separate posts.
        awaitUntil(() -> fragment.galIntegration == null && activity.logoFragment.isAdded());
        assertNull(fragment.transport);
        // the debug intents went with the session
        assertFalse(shadowOf(CarLink.me).hasReceiverForIntent(lockout("force")));
    }

    private static Intent lockout(String mode) {
        return new Intent(IntentControllerBroadcastReceiver.LOCKOUT_ACTION)
                .putExtra(IntentControllerBroadcastReceiver.ARG_KEY, mode);
    }

    @Test
    public void lockoutIntentFromOutsideTheAppSetsTheSessionsLockout() throws Exception {
        // only a sender that holds DUMP, as the shell does, is heard
        activity.sendBroadcast(lockout("force"));
        ShadowLooper.idleMainLooper();
        assertNotEquals(DebugContext.KEYBOARD_LOCKOUT_FORCE, fragment.mDebugContext.getKeyboardLockoutMode());
        // Granting DUMP to the app makes the same broadcast pass the receiver's permission check.
        shadowOf(CarLink.me).grantPermissions(Manifest.permission.DUMP);
        activity.sendBroadcast(lockout("force"));
        ShadowLooper.idleMainLooper();

        assertEquals(DebugContext.KEYBOARD_LOCKOUT_FORCE, fragment.mDebugContext.getKeyboardLockoutMode());
    }

    @Test
    public void radioAndCarWifiServicesAnswerThePhoneFromTheSettings() throws Exception {
        // The SSID is written after the session started; the credentials answer must read the
        // settings at request time.
        new Settings(activity).writeKeyValue(Settings.CAR_WIFI_SSID, "Garage");
        GalIntegration gal = fragment.galIntegration;

        assertNotNull(gal.radioEndpoint.onGetCurrentRadioState());
        CarWifi.CarWifiCredentials credentials = gal.wifiProjEndpoint.onWifiCredentialsRequest();
        assertEquals("Garage", credentials.ssid);
        // Password and security are compared against whatever Settings returns, so the test holds
        // for any default values.
        assertEquals(new Settings(activity).getCarWifiPassword(), credentials.password);
        assertEquals(new Settings(activity).getCarWifiSecurity(), credentials.securityMode);
        // the radio's wlan MAC (stand-in), as the locator reads it
        assertEquals("02:1a:11:c0:ff:ee", credentials.bssid);
    }

    @Test
    public void navigationStatusFromThePhoneShowsOnThePanel() throws Exception {
        fragment.galIntegration.navigationStatus.navigationStatusCallback(
                Protos.NavigationStatus.NavigationStatusEnum.ACTIVE_VALUE);
        // A next-turn event for Main Street, a left turn with no image; the panel must show it
        // after the looper runs.
        fragment.galIntegration.navigationStatus.navigationNextTurnCallback("Main Street",
                Protos.NavigationNextTurnEvent.NextTurnEnum.TURN_VALUE,
                Protos.NavigationNextTurnEvent.TurnSide.LEFT_VALUE, null, 0, 90);
        // The navigation callbacks post their UI updates, so the looper must run before the views
        // are read.
        ShadowLooper.idleMainLooper();

        // the sink's Debug setting (on here) shows the panel
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tools).getVisibility());
        TextView navigation = fragment.getView().findViewById(R.id.navigation_text);
        // Only the first two lines are fixed; the turn line that follows is not checked.
        assertTrue(navigation.getText().toString().startsWith("Status: Active\nRoad: Main Street\n"));
    }

    @Test
    public void toolkitMediaKeysReachThePhoneAsKeyPresses() throws Exception {
        // once the phone has the car's audio focus, the car's keys go to it
        requestAudioFocus();
        // the toolkit's key 87 is the head unit's 4097, sent to the phone as MEDIA_NEXT
        toolkit.modules[0].update(133, new int[] {87}, null, null);

        ShadowGalReceiver.Frame down = phone.await(INPUT, ShadowInputSource.KEY_EVENT);
        // The key event body is the keycode, then a down flag: 1 for the press.
        assertEquals(87, down.body.getInt());
        assertEquals(1, down.body.get());
        // The release comes on a later post, so the looper is advanced 100 ms before waiting for
        // the up event.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowGalReceiver.Frame up = phone.await(INPUT, ShadowInputSource.KEY_EVENT);
        assertEquals(87, up.body.getInt());
        assertEquals(0, up.body.get());
    }

    @Test
    public void keyMapFollowsThePhoneCallState() throws Exception {
        // Each pair is a controller key code and the phone key code it must produce; 4108 and 4111
        // both give 88, while 4109 and 4110 both give 87.
        int[][] map = {{4098, 88}, {4099, 5}, {4101, 84}, {4102, 126}, {4103, 127}, {4104, 85},
                {4105, 21}, {4106, 22}, {4107, 23}, {4108, 88}, {4109, 87}, {4110, 87},
                {4111, 88}};
        for (int[] key : map) {
            AutoController.instance.onMediaKey(key[0]);
            // Each key is awaited before the next is sent, so the frames arrive in map order.
            assertEquals(key[1], phone.await(INPUT, ShadowInputSource.KEY_EVENT).body.getInt());
        }
        // the back key becomes the projection's navigation key
        AutoController.instance.onMediaKey(4112);
        assertEquals(Protos.KeyCode.KEYCODE_NAVIGATION.getNumber(),
                phone.await(INPUT, ShadowInputSource.KEY_EVENT).body.getInt());

        // during a call (state 4) the next/previous keys do not reach the phone: the next key it
        // gets is the back key pressed after them
        CarLink.me.getAppModel().btConnState.setValue(4);
        for (int key = 4108; key <= 4111; key++) {
            // If any of these reached the phone, the next await would get its keycode instead of
            // the navigation key.
            AutoController.instance.onMediaKey(key);
        }
        AutoController.instance.onMediaKey(4112);
        assertEquals(Protos.KeyCode.KEYCODE_NAVIGATION.getNumber(),
                phone.await(INPUT, ShadowInputSource.KEY_EVENT).body.getInt());
    }
}
