/*
 * Robolectric tests that start CarLinkService with a registered CarplayDaemon. They check the
 * command codes and arguments the daemon receives, and how the daemon's reports reach the app
 * model and ToolkitService. connect and link bring the service to a live session by setting model
 * values and idling the main looper, and await waits for work done on the session thread to come
 * back to the main looper. codes lists everything received in arrival order, so tests clear
 * daemon.received before the step they check.
 */
package app.audio;

import com.valdetra.carlink.FreshProcess;
import static com.valdetra.carlink.StartedService.awaitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.PersistableBundle;
import android.os.SystemProperties;
import android.util.Size;

import app.bluetooth.BluetoothSocketThread;
import app.bluetooth.BluetoothUtils;
import app.carlink.CarLinkNmeaListener;
import app.link.LinkInfo;
import carplay.CarplayDaemon;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.ms.ToolkitService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The CarPlay session as the service runs it against the daemon stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarplaySessionTest {
    private CarplayDaemon daemon;
    private ToolkitService toolkit;
    private CarLinkService service;

    @Before
    public void startService() throws Exception {
        daemon = CarplayDaemon.register();
        FreshProcess.reset();
        toolkit = ToolkitService.install(RuntimeEnvironment.getApplication());
        SystemProperties.set("sys.carlink.size.width", "1280");
        SystemProperties.set("sys.carlink.size.height", "720");
        service = Robolectric.buildService(CarLinkService.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
    }

    /** Waits (bounded) until the daemon got a command, then runs what was posted to the main thread. */
    private void await(int code) throws InterruptedException {
        // Any command with this code satisfies the wait, including one that came earlier.
        awaitUntil(() -> !daemon.commands(code).isEmpty());
        Thread.sleep(100); // what the session thread posts after that command
        ShadowLooper.idleMainLooper();
    }

    /** The drive side arrives; the service starts the session, which the daemon reports in a state. */
    private CarplayServer connect(int serverState) throws InterruptedException {
        daemon.serverState = serverState;
        CarLink.me.getAppModel().leftHandDrive.setValue(1);
        // Advancing the main looper clock by 2.1 seconds lets delayed work posted by the service
        // run. Command 215 is then taken as the sign that the session is ready.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        await(215);
        return service.carPlaySession;
    }

    /** An iPhone is plugged in: the daemon is asked (227), the link starts (200), the phone connects. */
    private CarplayServer link() throws InterruptedException {
        CarplayServer session = connect(0);
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        SystemProperties.set("sys.fyt.carplay", "1");
        // Result 129 is queued for command 227 before the LinkInfo is dispatched, and command 200
        // is awaited after that dispatch.
        daemon.results.put(227, 129);
        CarLink.me.getAppModel().autoWired.setValue(true);
        CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, 7, 1));
        await(200);
        daemon.linkState(4);
        ShadowLooper.idleMainLooper();
        return session;
    }

    private List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (CarplayDaemon.Command command : daemon.received) codes.add(command.code);
        return codes;
    }

    @Test
    public void sessionIsConfiguredAndItsStateRead() throws Exception {
        connect(1);
        // The exact list fixes both which commands are sent and their order, so any added or
        // reordered command fails here.
        assertEquals(List.of(3, 218, 213, 214, 219, 223, 215), codes());
        int[] video = daemon.commands(218).get(0).ints;
        // Only the first ten ints are compared, so values after them may change without failing
        // the test.
        assertArrayEquals(new int[]{0, 0, 1920, 1080, 1920, 1080, 331, 186, 0, 1399222387}, Arrays.copyOf(video, 10));
        // This is the same relative path that t.b_2.saveCarLogo writes under external storage.
        assertEquals("/sdcard/carlink/logo/car_log.png", daemon.commands(213).get(0).strings[1]);
        assertEquals(4, (int) CarLink.me.getAppModel().linkState.getValue());
    }

    @Test
    public void pluggedPhoneStartsTheLinkAndLinkStatesReachTheModel() throws Exception {
        link();
        assertArrayEquals(new int[]{0}, daemon.commands(227).get(0).ints);
        assertEquals(5, (int) CarLink.me.getAppModel().linkState.getValue());
        assertTrue(CarLink.me.isAppRunning());
        // The daemon's states and the model's states differ: 4 from the daemon showed as 5, and 0
        // shows as 3.
        daemon.linkState(0);
        ShadowLooper.idleMainLooper();
        assertEquals(3, (int) CarLink.me.getAppModel().linkState.getValue());
        assertFalse(CarLink.me.getAppModel().linkVisible.getValue());
    }

    @Test
    public void mediaKeysBecomeDaemonKeysWiredAndAudioOutputWireless() throws Exception {
        CarplayServer session = link();
        daemon.received.clear();
        session.onMediaKey(4102);
        session.onMediaKey(4108);
        session.onMediaKey(4112);
        // Three keys give four commands, 207, 207, 203, 203, so at least one key sends two. The
        // 207 arguments are 1, then 5.
        assertEquals(List.of(207, 207, 203, 203), codes());
        assertArrayEquals(new int[]{1}, daemon.commands(207).get(0).ints);
        assertArrayEquals(new int[]{5}, daemon.commands(207).get(1).ints);
        // on Wi-Fi only the audio-output keys pass, and 4108 switches the output on
        daemon.received.clear();
        // linkMode 2 is the case in the comment above. Here the same two keys each send one 208,
        // and the first carries 1.
        CarLink.me.getAppModel().linkMode.setValue(2);
        session.onMediaKey(4102);
        session.onMediaKey(4108);
        assertEquals(List.of(208, 208), codes());
        assertArrayEquals(new int[]{1}, daemon.commands(208).get(0).ints);
    }

    @Test
    public void nowPlayingReachesPlayInfoAndTheToolkit() throws Exception {
        CarplayServer session = connect(4);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("$NowPlay.MediaItemTitle", "Song");
        bundle.putInt("$NowPlay.PlaybackStatus", 1);
        daemon.nowPlaying(bundle);
        // Status 1 is what sets musicPlaying. The toolkit's first module gets two cmd 23 commands
        // for one update: ints {10, 0} with the title, then {10, 3, 0}.
        ShadowLooper.idleMainLooper();
        assertEquals("Song", session.callbackStub.mNowPlayingInfo.title);
        assertTrue(CarLink.me.getAppModel().musicPlaying.getValue());
        List<ToolkitService.Command> sent = new ArrayList<>();
        for (ToolkitService.Command command : toolkit.modules[0].commands) if (command.cmd == 23) sent.add(command);
        assertArrayEquals(new int[]{10, 0}, sent.get(0).ints);
        assertArrayEquals(new String[]{"Song"}, sent.get(0).strs);
        assertArrayEquals(new int[]{10, 3, 0}, sent.get(1).ints);
    }

    @Test
    public void bluetoothCommandsAndRfcommBytesPassBetweenDaemonAndPhone() throws Exception {
        connect(4);
        BluetoothUtils.sendCommand("IB");
        assertEquals("IB", daemon.commands(229).get(0).bundle.getString("_btcmd"));

        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothUtils helper = new BluetoothUtils();
        service.bluetoothHelper = helper;
        helper.readThread = new BluetoothSocketThread(helper, phone, helper.workHandler);
        // Constructing the BluetoothSocketThread already sends a second 229 command, SV, before
        // start is called.
        assertEquals("SV", daemon.commands(229).get(1).bundle.getString("_btcmd"));
        daemon.bluetoothBytes(new byte[]{1, 2, 3});
        ShadowBluetoothSocket socket = Shadow.extract(helper.readThread.socket);
        InputStream written = socket.getOutputStreamSink();
        // Polls for up to about three seconds, 300 rounds of 10 ms, because the bytes reach the
        // socket's output sink asynchronously.
        for (int i = 0; i < 300 && written.available() < 3; i++) Thread.sleep(10);
        byte[] got = new byte[written.available()];
        written.read(got);
        assertArrayEquals(new byte[]{1, 2, 3}, got);
        // what the phone sends on the channel goes to the daemon
        helper.readThread.start();
        socket.getInputStreamFeeder().write(new byte[]{9, 8});
        await(230);
        assertArrayEquals(new byte[]{9, 8}, daemon.commands(230).get(0).bytes);
        // the phone closing the channel ends the reading thread
        socket.getInputStreamFeeder().close();
        helper.readThread.join(3000);
        assertFalse(helper.readThread.isAlive());
        helper.readThread.running = false;
        helper.readThread.socket.close();
    }

    @Test
    public void videoSizesAreMultiplesOfEightInTheScreensOrientation() throws Exception {
        CarplayServer session = connect(0);
        // The asserted sizes are multiples of eight in the input's orientation. 1024 by 600 gives
        // 1840 by 1080, a ratio of about 1.704 against 1.707. The portrait input swaps both sides,
        // and the square input gives 1080 by 1080.
        assertEquals(new Size(1840, 1080), session.computeVideoSize(1024, 600));
        assertEquals(new Size(1080, 1840), session.computeVideoSize(600, 1024));
        assertEquals(new Size(1080, 1080), session.computeVideoSize(1000, 1000));
        // The result keeps the aspect within the bounds. 1840 by 1080 scaled to height 720 gives
        // width 1226.67, asserted as 1227. 1024 by 600 scaled to width 2048 gives height 1200,
        // which is within 1536.
        assertArrayEquals(new int[]{1227, 720}, session.fitSize(1840, 1080, 1280, 720));
        assertArrayEquals(new int[]{2048, 1200}, session.fitSize(1024, 600, 2048, 1536));
    }
}
