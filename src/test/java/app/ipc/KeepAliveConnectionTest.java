package app.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.valdetra.ms.ToolkitService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveConnectionTest {
    // The codes CarLinkService.onConnected observes on modules 0, 2 and 7.
    private static final int[] MODULE_0 = {0, 1, 50, 43, 4, 138, 133, 60, 166, 167, 168, 186, 197};
    private static final int[] MODULE_2 = {64, 6, 61, 62, 7, 15, 14, 31, 13, 9};
    private static final int[] MODULE_7 = {1003};

    private ToolkitService toolkit;
    private KeepAliveConnection connection;
    private final List<ConnectionEvent> connectionEvents = new CopyOnWriteArrayList<>();
    private final List<UpdateMessage> updates = new CopyOnWriteArrayList<>();
    private final List<Boolean> onMainThread = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onConnected(ConnectionEvent event) {
        connectionEvents.add(event);
    }

    // As CarLinkService.onHandle subscribes.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandle(UpdateMessage message) {
        updates.add(message);
        onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
    }

    @Before
    public void bindToToolkit() {
        toolkit = ToolkitService.install(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        connection = new KeepAliveConnection(RuntimeEnvironment.getApplication(), "com.valdetra.ms.toolkit", "com.valdetra.ms");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void release() {
        KeepAliveConnection.keepAlive = false;
        connection.handler.getLooper().quit();
        EventBus.getDefault().unregister(this);
    }

    private static List<Integer> observedCodes(ToolkitService.Module module) {
        List<Integer> codes = new ArrayList<>();
        for (int[] registration : module.registrations) {
            if (registration[1] == 1) codes.add(registration[0]);
        }
        return codes;
    }

    private static List<Integer> list(int... codes) {
        List<Integer> list = new ArrayList<>();
        for (int code : codes) list.add(code);
        return list;
    }

    @Test
    public void observedUpdateReachesSubscriberOnMainThread() throws InterruptedException {
        assertEquals(Arrays.asList(new ConnectionEvent(true)), connectionEvents);
        connection.observe(0, MODULE_0);
        connection.observe(2, MODULE_2);
        connection.observe(7, MODULE_7);
        assertEquals(list(MODULE_0), observedCodes(toolkit.modules[0]));
        assertEquals(list(MODULE_2), observedCodes(toolkit.modules[2]));
        assertEquals(list(MODULE_7), observedCodes(toolkit.modules[7]));

        // From a binder-like thread: the phone name (module 2, code 7), then code 0, which
        // module 2 has registered on connect but does not observe, so it is dropped.
        String[] name = {"Pixel"};
        Thread binderThread = new Thread(() -> {
            toolkit.modules[2].update(7, null, null, name);
            toolkit.modules[2].update(0, new int[] {1}, null, null);
        });
        binderThread.start();
        binderThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, updates.size());
        UpdateMessage message = updates.get(0);
        assertEquals(2, message.module);
        assertEquals(Integer.valueOf(7), message.updateCode);
        assertArrayEquals(name, message.strs);
        assertEquals(Arrays.asList(true), onMainThread);
    }

    @Test
    public void commandReachesModuleWithItsArguments() {
        connection.sendCommand(0, 0, new int[] {10});
        connection.sendCommand(2, 13, new int[] {1}, null, new String[] {"00:11:22:33:44:55"});
        // The mask 24 of the Java callers sends no strings.
        KeepAliveConnection.dispatchCommand(connection, 0, 133, new int[] {3}, new String[] {"x"}, 24);

        List<ToolkitService.Command> module0 = toolkit.modules[0].commands;
        assertEquals(2, module0.size());
        assertEquals(0, module0.get(0).cmd);
        assertArrayEquals(new int[] {10}, module0.get(0).ints);
        assertEquals(133, module0.get(1).cmd);
        assertArrayEquals(new int[] {3}, module0.get(1).ints);
        assertNull(module0.get(1).strs);
        ToolkitService.Command module2 = toolkit.modules[2].commands.get(0);
        assertEquals(13, module2.cmd);
        assertArrayEquals(new int[] {1}, module2.ints);
        assertArrayEquals(new String[] {"00:11:22:33:44:55"}, module2.strs);
    }

    @Test
    public void disconnectRebindsWhileKeptAliveAndPostsFalseAfterward() {
        ComponentName name = new ComponentName("com.valdetra.ms", ToolkitService.class.getName());
        connection.onServiceDisconnected(name);
        assertEquals(0, connection.modules.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, connection.modules.size());
        assertEquals(Arrays.asList(new ConnectionEvent(true), new ConnectionEvent(true)), connectionEvents);

        // As the app-killed broadcast does before it unbinds.
        KeepAliveConnection.keepAlive = false;
        connection.onServiceDisconnected(name);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(connection.connected);
        assertEquals(new ConnectionEvent(false), connectionEvents.get(2));
        assertEquals(3, connectionEvents.size());
        // Without holders, commands are dropped.
        connection.sendCommand(0, 0, new int[] {10});
        assertTrue(toolkit.modules[0].commands.isEmpty());
    }
}
