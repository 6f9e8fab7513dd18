/*
 * Starts the link service through StartedService before each test and stops it after, then drives
 * it through the ToolkitService modules: update pushes a code with int and string values into one
 * module as if that module reported it, then idles the main looper so model observers run. Results
 * are read from the app's CarStateViewModel, from the app object, and from the command lists kept
 * by the modules and by a registered CarplayDaemon. The tests cover startup subscriptions,
 * observer reactions, key translation, the Bluetooth device list, the app-id retry, disconnect and
 * app-killed handling, dispatch of link events by state type, and the wireless and wired start
 * paths.
 */
package com.valdetra.carlink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemProperties;

import app.ipc.KeepAliveConnection;
import app.link.CarStateViewModel;
import app.link.LinkInfo;
import com.valdetra.carlink.base.EventManager;
import com.valdetra.ms.ToolkitService;
import carplay.CarplayDaemon;
import radio.RadioTestRunner;
import radio.ShadowSoftApWifiManager;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The service as the app starts it, talking to the toolkit stand-in.
 */
@RunWith(RadioTestRunner.class)
public class CarLinkServiceTest {
    private CarLink app;
    private CarStateViewModel model;
    private ToolkitService toolkit;
    private CarLinkService service;
    private StartedService started;

    @Before
    public void startService() throws Exception {
        // The shared app instance; its model and service are what the asserts read.
        app = CarLink.me;
        model = app.getAppModel();
        // Brings the service up and exposes both it and the toolkit it is bound to.
        started = StartedService.start();
        toolkit = started.toolkit;
        service = started.service;
    }

    @After
    public void stopService() {
        // Stopped after each test so the next one starts a fresh service.
        started.stop();
    }

    /**
     * Passes null for strs when none are given, so a module sees either null or a non-empty array;
     * the third argument is always null here. Idling the main looper lets observers and posted
     * work run before the caller asserts.
     */
    private void update(int module, int code, int[] ints, String... strs) {
        toolkit.modules[module].update(code, ints, null, strs.length == 0 ? null : strs);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The codes of a module's last n registrations (the connection itself registers 0 and 1 first). */
    private int[] subscribed(int module, int n) {
        // Each registration is an int array whose first entry is the code; only the last n are
        // taken so the connection's own earlier registrations are skipped.
        List<int[]> registrations = toolkit.modules[module].registrations;
        return registrations.subList(registrations.size() - n, registrations.size()).stream().mapToInt(r -> r[0]).toArray();
    }

    private List<ToolkitService.Command> appIdCommands() {
        // Commands with code 0 on module 0 are the app-id requests.
        return toolkit.modules[0].commands.stream().filter(c -> c.cmd == 0).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void serviceStartSubscribesAndUpdatesReachTheModel() {
        // The started service is published both in the model and on the app.
        assertSame(service, model.carLinkService.getValue());
        assertSame(service, app.getService());
        // The last registrations on modules 0, 2 and 7 must equal the service's startup code
        // lists, in order.
        assertArrayEquals(CarLinkService.startupIdsPrimary, subscribed(0, CarLinkService.startupIdsPrimary.length));
        assertArrayEquals(CarLinkService.startupIdsSecondary, subscribed(2, CarLinkService.startupIdsSecondary.length));
        assertArrayEquals(new int[] {1003}, subscribed(7, 1));

        update(0, 1, new int[] {1});
        assertTrue(app.isCarPlayActive());
        // The display counts as on only with the screen and the MCU both on
        assertFalse(Boolean.TRUE.equals(model.displayActive.getValue()));
        // Only after this second update does displayActive become true; the earlier update alone
        // left it false or unset.
        update(0, 168, new int[] {1});
        assertTrue(model.displayActive.getValue());
        update(0, 4, new int[] {1});
        assertTrue(app.isMuted());
        update(0, 167, new int[] {1});
        assertTrue(app.isTouchEnabled());
        // The value comes through strs; the known link package in front marks the link as
        // third-party.
        update(0, 138, null, "net.easyconn");
        assertTrue(app.isThirdPartyCarLink());
        update(2, 31, new int[] {1});
        assertTrue(app.isConnected());
        // A twelve-digit hex address without separators is stored with a colon after every two
        // digits.
        update(2, 14, null, "A1B2C3D4E5F6");
        assertEquals("A1:B2:C3:D4:E5:F6", model.localAddress.getValue());
        update(7, 1003, new int[] {1});
        assertEquals(Integer.valueOf(1), model.leftHandDrive.getValue());
        assertFalse(app.isDisplayOff());
    }

    @Test
    public void observersReactToTheLinkModel() {
        // The link type is published for the system (LinkTypeObserver)
        model.linkType.setValue(1);
        // Observers run on the main looper, so it is idled before the system property is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", SystemProperties.get("sys.carlink.type"));
        // A call on the phone while CarPlay runs cuts the Bluetooth link (CarLinkObserver kind 4)
        model.linkState.setValue(5);
        // With link state 5, value 3 on code 9 of module 2 makes the service send command 13 with
        // [1]; value 1 afterwards sends nothing, as the unchanged count shows.
        update(2, 9, new int[] {3});
        ToolkitService.Command cut = toolkit.modules[2].commands.get(toolkit.modules[2].commands.size() - 1);
        assertEquals(13, cut.cmd);
        assertArrayEquals(new int[] {1}, cut.ints);
        int sent = toolkit.modules[2].commands.size();
        update(2, 9, new int[] {1});
        assertEquals(sent, toolkit.modules[2].commands.size());
        // Any other link type publishes 0 and clears the link mode
        model.linkMode.setValue(1);
        model.linkType.setValue(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", SystemProperties.get("sys.carlink.type"));
        assertEquals(Integer.valueOf(-1), model.linkMode.getValue());
    }

    @Test
    public void keysAreTranslatedForTheCurrentReceiver() {
        // A one-element array so the lambda can store the code it receives.
        int[] got = {0};
        service.setConnectionListener(code -> got[0] = code);
        // Two toolkit codes both deliver translated keys: 87 on code 133 reaches the listener as
        // 4097, and 3 on code 60 as 4105.
        update(0, 133, new int[] {87});
        assertEquals(4097, got[0]);
        update(0, 60, new int[] {3});
        assertEquals(4105, got[0]);
        // A code the table doesn't know reaches nobody
        got[0] = 0;
        // got was reset to 0 just before, so a 0 after this update shows the listener was not
        // called.
        update(0, 133, new int[] {1});
        assertEquals(0, got[0]);
    }

    @Test
    public void multiDeviceBluetoothKeepsTheDeviceList() {
        // Value 1 on code 64 is set before the address and name arrive; both later updates carry
        // slot "0" as their first string.
        update(2, 64, new int[] {1});
        update(2, 6, null, "0", "112233445566");
        update(2, 7, null, "0", "Phone");
        assertEquals(1, model.slaveDevices.getValue().size());
        assertEquals("Phone", model.slaveDevices.getValue().get(0).getName());
        // The slot's address also becomes the phone address, colon-separated, and its name the
        // device name.
        assertEquals("11:22:33:44:55:66", model.phoneAddress.getValue());
        assertEquals("Phone", model.deviceName.getValue());
        // An all-zero address removes the device
        update(2, 6, null, "0", "000000000000");
        assertTrue(model.slaveDevices.getValue().isEmpty());
        // and so does an empty one
        update(2, 6, null, "0", "112233445566");
        // The device was added back first so the empty address has an entry to remove.
        update(2, 6, null, "0", "");
        assertTrue(model.slaveDevices.getValue().isEmpty());
    }

    @Test
    public void appIdRequestIsRetriedUntilTheToolkitConfirmsIt() {
        // One command with [10] goes out at once.
        service.requestAppId(10, true);
        assertEquals(1, appIdCommands().size());
        assertArrayEquals(new int[] {10}, appIdCommands().get(0).ints);

        // Another id is reported: the request stays and is sent again 200 ms later
        update(0, 0, new int[] {4});
        // The pending request is kept while the toolkit reports another id, and idling the
        // service's handler looper for 200 ms lets the scheduled retry send a second command.
        assertEquals(Integer.valueOf(10), service.getRequestAppId());
        shadowOf(service.getHandler().getLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, appIdCommands().size());

        // Once the toolkit reports 10, the pending request clears and 10 becomes currentAppId and
        // the app's service state.
        update(0, 0, new int[] {10});
        assertNull(service.getRequestAppId());
        assertEquals(Integer.valueOf(10), service.currentAppId);
        assertEquals(10, app.getServiceState());
        // The id in force is not asked for again
        service.requestAppId(10, true);
        // Still two commands: asking for the id already in force sends nothing.
        assertEquals(2, appIdCommands().size());
    }

    @Test
    public void disconnectActionResetsTheLink() {
        // Set before the action so the reset has values to undo; the idle lets their observers
        // settle first.
        model.linkActive.setValue(true);
        model.phoneConnected.setValue(true);
        model.modeIndex.setValue(2);
        shadowOf(Looper.getMainLooper()).idle();
        // onStartCommand is called directly with the disconnect action; the idle after it lets the
        // reset's observers and posted work run.
        service.onStartCommand(new Intent("com.valdetra.carlink.disconnect"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(model.linkActive.getValue());
        assertFalse(model.phoneConnected.getValue());
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), model.cutEvent.getValue());
        // The mode index goes back to 0 and the toolkit hears of it (command 170)
        ToolkitService.Command last = toolkit.modules[0].commands.get(toolkit.modules[0].commands.size() - 1);
        assertEquals(170, last.cmd);
        assertArrayEquals(new int[] {0}, last.ints);
    }

    @Test
    public void disconnectActionStopsARunningCarPlayLink() throws Exception {
        // A link of type 1 in state 5 on a started session counts as a running app.
        CarplayDaemon daemon = runningCarPlayLink();
        assertTrue(app.isAppRunning());
        service.onStartCommand(new Intent("com.valdetra.carlink.disconnect"), 0, 2);
        // The daemon receives command 201 once, with no looper idle needed before the check.
        assertEquals(1, daemon.commands(201).size());
    }

    @Test
    public void anotherLinkAppInFrontEndsTheCarPlayLink() throws Exception {
        CarplayDaemon daemon = runningCarPlayLink();
        // A foreground package other than the known link app leaves the daemon without command
        // 201, even after the service handler's queue has run.
        update(0, 138, null, "com.example.other");
        shadowOf(service.getHandler().getLooper()).idle();
        assertEquals(0, daemon.commands(201).size());

        // The known link package in front is recorded as foregroundPackage, and once the service
        // handler runs, command 201 reaches the daemon.
        update(0, 138, null, "net.easyconn");
        assertEquals("net.easyconn", model.foregroundPackage.getValue());
        shadowOf(service.getHandler().getLooper()).idle();
        assertEquals(1, daemon.commands(201).size());
    }

    @Test
    public void appKilledBroadcastResetsAndUnbindsTheToolkit() {
        // A remove broadcast naming another package changes nothing: projecting stays true and the
        // keep-alive flag stays set.
        model.projecting.setValue(true);
        app.sendBroadcast(new Intent("com.fyt.systemui.remove").putExtra("pkg", "other.app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(model.projecting.getValue());
        assertTrue(KeepAliveConnection.keepAlive);

        // Naming this app's own package clears projecting and keepAlive and unbinds the autoServer
        // connection.
        app.sendBroadcast(new Intent("com.fyt.systemui.remove").putExtra("pkg", app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(model.projecting.getValue());
        assertFalse(KeepAliveConnection.keepAlive);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(service.autoServer));
    }

    @Test
    public void appKilledCodeFromTheToolkitRunsTheJobOnTheWorker() {
        // Code 186 carrying the package name does the same job, but on the service's handler, so
        // that looper is idled before the check.
        update(0, 186, null, app.getPackageName());
        shadowOf(service.getHandler().getLooper()).idle();
        assertFalse(KeepAliveConnection.keepAlive);
    }

    @Test
    public void linkEventsGoToTheHandlersOfTheirStateType() {
        // Count taken before dispatch: the unhandled event must leave it unchanged, and the
        // handled one appends at this index.
        int before = toolkit.modules[0].commands.size();
        // Nobody listens for state type 5
        EventManager.getManager().dispatch(new LinkInfo(1, 5, 10));
        assertEquals(before, toolkit.modules[0].commands.size());
        // State type 4 is the CarPlay action handler: action 10 is key 133 [3] to the toolkit
        EventManager.getManager().dispatch(new LinkInfo(1, 4, 10));
        // The first command after the snapshot is the one this dispatch sent.
        ToolkitService.Command sent = toolkit.modules[0].commands.get(before);
        assertEquals(133, sent.cmd);
        assertArrayEquals(new int[] {3}, sent.ints);
    }

    @Test
    public void wirelessCarPlayBringsUpTheApAndSendsItsConfig() throws Exception {
        // Registers the daemon whose received commands the test reads.
        CarplayDaemon daemon = CarplayDaemon.register();
        // Gives the soft-AP shadow this SSID and passphrase; command 225 later carries both
        // strings.
        ShadowSoftApWifiManager.giveApConfiguration(app, "CarLink-5678", "12345678");
        // The property, the wireless package and three model flags are all set before the session
        // starts.
        SystemProperties.set("sys.fyt.carplay", "1");
        PackageInfo wireless = new PackageInfo();
        wireless.packageName = "com.valdetra.carlink.wireless";
        shadowOf(app.getPackageManager()).installPackage(wireless);
        model.mcuOn.setValue(true);
        model.autoWireless.setValue(true);
        model.wirelessReady.setValue(true);
        startCarPlaySession();

        // State type 3 with value 1 brings up the AP and sends command 225 to the daemon.
        EventManager.getManager().dispatch(new LinkInfo(1, 3, 1));

        assertTrue(app.getSystemService(WifiManager.class).isWifiApEnabled());
        List<CarplayDaemon.Command> sent = daemon.commands(225);
        assertEquals(1, sent.size());
        assertArrayEquals(new String[] {"CarLink-5678", "12345678"}, sent.get(0).strings);
        // channel from the 2.4 GHz list, WPA2 (2), 2.4 GHz band (0)
        assertArrayEquals(new int[] {1, 2, 0}, sent.get(0).ints);
        // A second request within 10 s is dropped
        EventManager.getManager().dispatch(new LinkInfo(1, 3, 1));
        assertEquals(1, daemon.commands(225).size());
        // On a 5 GHz chip with a country code, the next request moves the AP to band 1
        shadowOf(app.getSystemService(WifiManager.class)).setIs5GHzBandSupported(true);
        // The country code and apChannel 149 are set before the clock moves, so the next request
        // sends channel 149 on band 1.
        app.getSystemService(WifiManager.class).setOverrideCountryCode("CN");
        SystemProperties.set("syu.wifi.apChannel", "149");
        // Eleven seconds puts the third request outside the 10 s window that dropped the second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        EventManager.getManager().dispatch(new LinkInfo(1, 3, 1));
        assertArrayEquals(new int[] {149, 2, 1}, daemon.commands(225).get(1).ints);
    }

    @Test
    public void wiredIphoneStartsCarPlayWhenTheDaemonAllowsIt() throws Exception {
        CarplayDaemon daemon = CarplayDaemon.register();
        // Command 227 is answered with 129; the start in this test relies on that answer.
        daemon.results.put(227, 129);
        SystemProperties.set("sys.fyt.carplay", "1");
        // With the screen size known, the app comes forward only when enter_ui is set
        SystemProperties.set("persist.carlink.cp_link.enter_ui", "true");
        // Set before the session starts, as are the properties above.
        model.autoWired.setValue(true);
        startCarPlaySession();

        // State type 7: a CarPlay phone was linked over USB
        EventManager.getManager().dispatch(new LinkInfo(1, 7, 1));
        // The start brings MainActivity forward as the next started activity.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
        // At most one attempt per 9 s
        EventManager.getManager().dispatch(new LinkInfo(1, 7, 1));
        // The repeat inside the 9 s window starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A CarPlay link (type 1) in state 5 on a started session. */
    private CarplayDaemon runningCarPlayLink() throws Exception {
        CarplayDaemon daemon = CarplayDaemon.register();
        startCarPlaySession();
        model.linkType.setValue(1);
        model.linkState.setValue(5);
        return daemon;
    }

    private void startCarPlaySession() throws InterruptedException {
        // Starts the session at 1280x720; the binder is set later than this call returns, so the
        // test polls for it before touching the session.
        service.initCarplay(1280, 720, 1, null);
        StartedService.awaitUntil(() -> service.carPlaySession.binder != null);
        // Lets the session finish its start (it posts the link state the daemon reports)
        shadowOf(service.carPlaySession.getHandler().getLooper()).idle();
        // Idled after the session's looper so work the session posts to the main thread also runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The session allows one link attempt per 9-10 s of uptime
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
    }
}
