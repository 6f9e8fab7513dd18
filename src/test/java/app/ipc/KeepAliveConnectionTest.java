/*
 * Tests KeepAliveConnection against a ToolkitService installed into the Robolectric application.
 * Each test builds a fresh connection and idles the main looper so the bind completes. It then
 * checks that commands land in the service's per-module command lists, and that a disconnect
 * either rebinds or posts a disconnected event. The test receives ConnectionEvents from the
 * default EventBus itself and compares them with whole expected lists.
 */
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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveConnectionTest {
    private ToolkitService toolkit;
    private KeepAliveConnection connection;
    /**
     * Events in delivery order, across the whole test, so later assertions can check the count and
     * position of each event.
     */
    private final List<ConnectionEvent> connectionEvents = new CopyOnWriteArrayList<>();

    /**
     * Despite its name, this subscriber records every ConnectionEvent, both true and false.
     */
    @Subscribe
    public void onConnected(ConnectionEvent event) {
        connectionEvents.add(event);
    }

    @Before
    public void bindToToolkit() {
        // The service is installed and the test registered on the bus before the connection is
        // built, so the event from the first bind is captured; the disconnect test counts on it
        // being the first of two true events.
        toolkit = ToolkitService.install(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        connection = new KeepAliveConnection(RuntimeEnvironment.getApplication(), "com.valdetra.ms.toolkit", "com.valdetra.ms");
        // Idling runs the queued bind callbacks, so the connection is bound before any test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void release() {
        // keepAlive is static, so it is reset here; otherwise a value set by one test would carry
        // into the next.
        KeepAliveConnection.keepAlive = false;
        connection.handler.getLooper().quit();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void commandReachesModuleWithItsArguments() {
        // Module 0 gets command 0 with ints {10}, and module 2 gets command 13 with one string.
        // The third call goes through the static dispatchCommand with mask 24, so its string array
        // does not arrive.
        connection.sendCommand(0, 0, new int[] {10});
        connection.sendCommand(2, 13, new int[] {1}, null, new String[] {"00:11:22:33:44:55"});
        // The mask 24 of the Java callers sends no strings.
        KeepAliveConnection.dispatchCommand(connection, 0, 133, new int[] {3}, new String[] {"x"}, 24);

        // Module 0 holds both of its commands in call order: cmd 0, then cmd 133 with strs null.
        // Module 2 keeps its string.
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
        // Calling the callback directly acts as the service dying. Holders are cleared at once
        // (size 0), and the rebind runs only once the looper idles. That restores 21 holders and
        // posts a second true event.
        connection.onServiceDisconnected(name);
        assertEquals(0, connection.modules.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, connection.modules.size());
        assertEquals(Arrays.asList(new ConnectionEvent(true), new ConnectionEvent(true)), connectionEvents);

        // As the app-killed broadcast does before it unbinds.
        KeepAliveConnection.keepAlive = false;
        // With keepAlive false, this disconnect does not rebind. connected turns false, and
        // exactly one false event follows the two true ones.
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
