/*
 * Coordinates a projection session. The constructor builds the transport factory, Bluetooth
 * explorer and Wi-Fi access point, and wireless sessions are started from them. The class also
 * reacts to the transport's connect and disconnect callbacks. Car-side media keys enter through
 * onMediaKey and go through sendKey and dispatchKeyEvent to the fragment's GalIntegration input
 * source. Timed work such as reconnects, retries and stop tasks is posted on the CarLinkService
 * main handler, and scheduling is skipped whenever getCarLinkService returns null. launchMode
 * blocks a second wireless start until onDisconnected clears it.
 */
package app.auto;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.google.android.projection.proto.Protos;
import com.google.android.projection.protocol.Transport;
import com.google.android.projection.sink.GalIntegration;
import com.google.android.projection.sink.audio.AudioFocusManager;
import com.google.android.projection.sink.embedded.bluetooth.BluetoothExplorer;
import com.google.android.projection.sink.embedded.transport.net.WiFiAccessPoint;
import com.google.android.projection.sink.settings.Settings;
import com.google.android.projection.sink.ui.AutoWirelessListener;
import com.google.android.projection.transport.TransportFactory;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableScheduledFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.MainActivity;
import com.valdetra.carlink.MainActivityTask;
import com.valdetra.carlink.UsbScanner;
import com.valdetra.carlink.auto.AutoFragment;
import com.valdetra.ipc.IRemoteModule;
import com.valdetra.ipc.IRemoteToolkit;
import app.carlink.CarLinkNmeaListener;
import app.carlink.UsbCheckTask;
import kotlin.jvm.internal.Intrinsics;
import app.link.ConnectionListener;
import app.reflect.ReflectionHelper;
import app.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;

public final class AutoController implements TransportFactory.Callback, ConnectionListener {

    /**
     * Static reference that onConnected uses to call stopTransport; the static block starts it at
     * null.
     */
    public static AutoController instance;
    public AutoFragment fragment = null;
    /**
     * -1 means no launch is in progress. autoStartWireless sets it to 2 and refuses to run while
     * it is 0 or more, and onDisconnected puts it back to -1.
     */
    public int launchMode = -1;
    public boolean connected = false;
    public Context appContext = null;
    public AutoView callback = null;
    public DeviceLifecycleHandler socketHandler = null;
    public WiFiAccessPoint wifiAccessPoint = null;
    public BluetoothExplorer bluetoothExplorer = null;
    /**
     * One-shot latch for stopTransport; this class only ever sets it to true.
     */
    public boolean wirelessActive = false;
    public IRemoteToolkit remoteToolkit = null;
    /**
     * Each task is a single reused instance, so Handler.removeCallbacks can cancel it by identity;
     * the four differ only by the integer given to StateUpdateTask.
     */
    public final StateUpdateTask removeCallbacksTask = new StateUpdateTask(this, 0);
    public final StateUpdateTask postTask = new StateUpdateTask(this, 1);
    public final StateUpdateTask delayedTask = new StateUpdateTask(this, 2);
    public final StateUpdateTask stopTask = new StateUpdateTask(this, 3);
    /**
     * Reset to 0 whenever cancelRetry cancels retryTask and whenever autoStartWireless posts it
     * again.
     */
    public int retryCount = 0;
    public final LinkRetryTask retryTask = new LinkRetryTask(this);
    /**
     * Cancelled with interruption by stopTransport when non-null.
     */
    public ListenableScheduledFuture scheduledFuture = null;
    public final CarLinkNmeaListener nmeaListener;
    public final Settings settings;
    /**
     * Handle returned by transportFactory.open. autoStartWireless interrupts the previous handle
     * before opening again, and stopTransport interrupts it on teardown.
     */
    public TransportFactory.FactoryHandle factoryHandle;
    public TransportFactory transportFactory;
    public ServerSocketHolder serverSocketHolder;

    static {
        new HashMap<>().put(4100, 25374);
        instance = null;
    }

    public AutoController(Context context) {
        // The application context is kept for system services and for the Wi-Fi access point built
        // below.
        this.appContext = context.getApplicationContext();

        nmeaListener = new CarLinkNmeaListener();
        settings = new Settings(context);

        TransportFactory.FactoryHandle factoryHandle = this.factoryHandle;
        if (factoryHandle != null) {
            try {
                factoryHandle.interrupt();
            } catch (Exception e) {
                Log.w("Auto", "Failed to interrupt previous attempt to establish Transport", e);
            }
            this.factoryHandle = null;
        }

        Log.i("Auto", "Stoping in TCP server mode on port " + settings.getListenTcpPort());

        Log.e("Auto", "*****************************  shutdownTransportFactory");
        TransportFactory transportFactory = this.transportFactory;
        if (transportFactory != null) {
            transportFactory.shutdown();

            ServerSocketHolder socketHolder = serverSocketHolder;
            if (socketHolder != null) {
                socketHolder.invalidateSocket();
            }
        }
        this.transportFactory = null;

        Log.i("Auto", ">>>>>>>>>>>>>>>>setupTransportFactory<<<<<<<<<<<<<<<");
        // The holder is made first because the factory takes it as its server socket provider;
        // stopTransport later invalidates its socket.
        serverSocketHolder = new ServerSocketHolder(this);
        this.transportFactory = TransportFactory.builder().setContext(context).setServerSocketProvider(serverSocketHolder).build();

        // Must exist before startRfcommServer, which passes it to a newly created
        // BluetoothExplorer.
        this.socketHandler = new DeviceLifecycleHandler();
        // Creates the explorer the wireless start and stopTransport use; listens if Bluetooth is on.
        startRfcommServer();
        // autoStartWireless tears this access point down and reinitializes it on each wireless
        // start.
        this.wifiAccessPoint = new WiFiAccessPoint(this.appContext, settings);
        AutoWirelessListener.instance.setListener(new WirelessStatusHandler(this));

        // Looks up the "syu" binder through ServiceManager.getService by reflection; when it is
        // absent, the remote module setup is skipped entirely.
        IBinder service = (IBinder) ReflectionHelper.invokeStatic("android.os.ServiceManager", null, "getService", "syu");
        if (service != null) {
            try {
                // If wrapping throws, remoteToolkit stays null and module registration below is
                // skipped.
                remoteToolkit = IRemoteToolkit.Stub.asInterface(service);
            } catch (Exception ignored) {
            }
            IRemoteToolkit remoteToolkit = this.remoteToolkit;
            if (remoteToolkit != null) {
                try {
                    IRemoteModule remoteModule = remoteToolkit.getRemoteModule(0);
                    if (remoteModule != null) {
                        // One callback object is registered twice on module 0, for ids 0 and 8; a
                        // RemoteException is printed and otherwise ignored.
                        ModuleUpdateCallback callback = new ModuleUpdateCallback();
                        remoteModule.register(callback, 0, 0);
                        remoteModule.register(callback, 8, 0);
                    }
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onMediaKey(int keyCode) {
        CarLinkService service = getCarLinkService();
        if (service == null) {
            return;
        }

        // Codes 4097 to 4112 map to fixed key codes. 4100 and any code outside that range match no
        // branch and send nothing. Example: 4102 calls sendKey(126).
        if (keyCode == 4097) {
            sendKey(87);
        } else if (keyCode == 4098) {
            sendKey(88);
        } else if (keyCode == 4099) {
            sendKey(5);
        } else if (keyCode == 4101) {
            sendKey(84);
        } else if (keyCode == 4102) {
            sendKey(126);
        } else if (keyCode == 4103) {
            sendKey(127);
        } else if (keyCode == 4104) {
            sendKey(85);
        } else if (keyCode == 4105) {
            sendKey(21);
        } else if (keyCode == 4106) {
            sendKey(22);
        } else if (keyCode == 4107) {
            sendKey(23);
        } else if (keyCode == 4108) {
            if (CarLink.me.getStatusCode() == 4) {
                service.autoServer.getClass();
                // The toolkit command for this key in a call is lost; the key goes nowhere.
                return;
            }
            sendKey(88);
        } else if (keyCode == 4109) {
            CarLink carLink = CarLink.me;
            if (carLink == null) {
                // throwUninitializedPropertyAccessException always throws when CarLink.me is
                // unset, so the throw null after it is not reached.
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
            }
            // This key and 4111 are dropped for status codes 3, 4 and 5, while 4108 and 4110 are
            // dropped only for 4.
            if (carLink.getStatusCode() == 4 || carLink.getStatusCode() == 5 || carLink.getStatusCode() == 3) {
                service.autoServer.getClass();
                // The toolkit command for this key in a call is lost; the key goes nowhere.
                return;
            }
            sendKey(87);
        } else if (keyCode == 4110) {
            CarLink carLink = CarLink.me;
            if (carLink == null) {
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
            }
            if (carLink.getStatusCode() == 4) {
                service.autoServer.getClass();
                // The toolkit command for this key in a call is lost; the key goes nowhere.
                return;
            }
            sendKey(87);
        } else if (keyCode == 4111) {
            CarLink carLink = CarLink.me;
            if (carLink == null) {
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
            }
            if (carLink.getStatusCode() == 4 || carLink.getStatusCode() == 5 || carLink.getStatusCode() == 3) {
                service.autoServer.getClass();
                // The toolkit command for this key in a call is lost; the key goes nowhere.
                return;
            }
            sendKey(88);
        } else if (keyCode == 4112) {
            sendKey(4);
        }
    }

    /**
     * Removes the pending retryTask and zeroes the counter; with no service both steps are skipped
     * and retryCount keeps its value.
     */
    public final void cancelRetry() {
        CarLinkService service = getCarLinkService();
        if (service == null) {
            return;
        }

        Handler handler = service.mainHandler;

        handler.removeCallbacks(retryTask);
        retryCount = 0;
    }

    /**
     * Does nothing when the fragment or its focus manager is missing.
     */
    public final void disablePhoneAudioFocus() {
        AutoFragment autoFragment = fragment;
        if (autoFragment != null) {
            AudioFocusManager audioFocusManager = autoFragment.audioFocusManager;
            if (audioFocusManager != null) {
                audioFocusManager.disablePhoneFocus();
            }
        }
    }

    /**
     * Drops any pending removeCallbacksTask or delayedTask, then runs postTask on the next
     * main-loop turn, so an immediate restart replaces a scheduled reconnect.
     */
    public final void restartConnection() {
        CarLinkService service = getCarLinkService();
        if (service == null) {
            return;
        }

        Handler handler = service.mainHandler;

        handler.removeCallbacks(removeCallbacksTask);
        handler.removeCallbacks(delayedTask);
        handler.post(postTask);
    }

    /**
     * Removing both tasks first keeps at most one delayed reconnect pending. Example: calls with
     * 1000 then 3000 leave only the 3000 ms post.
     */
    public final void scheduleReconnect(long delayMs) {
        CarLinkService service = getCarLinkService();
        if (service == null) {
            return;
        }

        Handler handler = service.mainHandler;

        handler.removeCallbacks(removeCallbacksTask);
        handler.removeCallbacks(delayedTask);
        handler.postDelayed(delayedTask, delayMs);
    }

    /**
     * Returns the first qualifying attached device, in the order of UsbManager's device map, or
     * null when none qualifies.
     */
    public final UsbDevice findUsbDevice() {
        for (UsbDevice usbDevice : ((UsbManager) appContext.getSystemService("usb")).getDeviceList().values()) {
            // A class-0 device must be whitelisted and must also be the device of the pending
            // UsbCheckTask. Any other class-0 device is skipped without the type check below.
            if (usbDevice != null && usbDevice.getDeviceClass() == 0) {
                if (!CarLinkNmeaListener.isWhitelistedDevice(usbDevice)) {
                    continue;
                }
                Log.d("Auto", String.format("getUsbDevice Device id: %04X, product id: %04X, ",
                        Integer.valueOf(usbDevice.getVendorId()), Integer.valueOf(usbDevice.getProductId())));
                UsbCheckTask connection = UsbScanner.instance.getPendingLinkTask();
                if (connection != null && connection.device.equals(usbDevice)) {
                    Logger.logError("Usb", String.format("return  usb attached Device id: %04X, product id: %04X, ",
                            Integer.valueOf(usbDevice.getVendorId()), Integer.valueOf(usbDevice.getProductId())));
                    return usbDevice;
                }
                continue;
            }
            UsbScanner.instance.getClass();
            // Devices of any other class qualify when UsbScanner reports type 2.
            if (UsbScanner.getDeviceType(usbDevice) == 2) {
                return usbDevice;
            }
        }
        return null;
    }

    /**
     * True only when the app model's Bluetooth state is 2, the explorer exists, and the explorer
     * accepts the stored Bluetooth address. CarLink.me must be set.
     */
    public final boolean isWirelessSupported() {
        // Logs a size of 0 instead of failing when the explorer has not been built yet.
        Logger.logError("HDL", "===================>> bluetoothExplorer.getConnectedDevices().size(): " + (bluetoothExplorer == null ? 0 : bluetoothExplorer.getConnectedDevices().size()));
        if (((Integer) CarLink.me.getAppModel().bluetoothState.getValue()).intValue() != 2) {
            return false;
        }
        String value = (String) CarLink.me.getAppModel().bluetoothAddress.getValue();
        return bluetoothExplorer != null && bluetoothExplorer.supportWireless(value);
    }

    /**
     * Tears down the current wireless transport and resets Bluetooth for a connected device. It is
     * called from onDisconnected and, through instance, from onConnected.
     */
    public final void stopTransport() {
        // Only the first call does any work, because wirelessActive stays true afterwards.
        if (wirelessActive) {
            return;
        }

        wirelessActive = true;

        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }

        // The first of these three steps that throws skips the rest, and its exception is dropped.
        // The 100 ms sleep in finally runs either way, before the retry cancel and Bluetooth
        // reset.
        try {
            factoryHandle.interrupt();
            serverSocketHolder.invalidateSocket();
            transportFactory.shutdownTcpDelegate();
        } catch (Exception ignored) {
        } finally {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Runs even when the socket steps above failed.
        cancelRetry();

        Set<BluetoothDevice> bluetoothDevices = bluetoothExplorer.getConnectedDevices();
        Logger.logError("HDL", "reset ===================>> BluetoothDevices : " + bluetoothDevices.size());

        Iterator iterator = bluetoothDevices.iterator();
        BluetoothDevice bluetoothDevice = null;

        // Stops at the first phone; otherwise the last connected device is used.
        while (iterator.hasNext()) {
            bluetoothDevice = (BluetoothDevice) iterator.next();
            BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
            if (bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == 512) {
                break;
            }
        }

        // With no connected Bluetooth devices the explorer is not reset.
        if (bluetoothDevice != null) {
            bluetoothExplorer.reset(bluetoothDevice);
        }
    }

    /**
     * Sends the first event for the key now and posts a ScheduledStateTask with the same key and
     * time 80 ms later. Without a service only the first event is sent.
     */
    public final void sendKey(int keyCode) {
        Logger.logError("HDL", " AAuto to Phone -------->>  keycode : " + keyCode);

        long eventTime = SystemClock.uptimeMillis();
        // Passed as the action parameter, so the first event carries action 0; its event time and
        // down time both equal the current uptime.
        int downTime = 0;
        dispatchKeyEvent(keyCode, downTime, eventTime, eventTime);

        CarLinkService service = getCarLinkService();
        if (service == null) return;

        Handler handler = service.mainHandler;
        handler.postDelayed(new ScheduledStateTask(this, keyCode, eventTime), 80L);
    }

    /**
     * Builds a system virtual-keyboard KeyEvent and routes it to the GalIntegration main display
     * input source. Nothing is sent unless the fragment, its galIntegration and that input source
     * all exist.
     */
    public final void dispatchKeyEvent(int keyCode, int action, long eventTime, long downTime) {
        KeyEvent keyEvent = new KeyEvent(downTime, eventTime, action, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY, InputDevice.SOURCE_KEYBOARD);

        AutoFragment autoFragment = fragment;
        if (autoFragment != null) {
            GalIntegration galIntegration = autoFragment.galIntegration;
            if (galIntegration != null && galIntegration.mainDisplayInputSource != null) {
                android.app.SharedHelpers.logError("AA ------ handleKeyEvent keycode: ", keyCode, "Auto");
                switch (keyCode) {
                    // Only the action is kept; the key is re-sent as the protocol's navigation key
                    // code.
                    case 4:
                        autoFragment.galIntegration.mainDisplayInputSource.sendKeyEvent(new KeyEvent(keyEvent.getAction(), Protos.KeyCode.KEYCODE_NAVIGATION.getNumber()));
                        break;

                    // Keys 8 and 102 turn the rotary controller by -1, and keys 9 and 103 by +1.
                    // This happens only for action 1; other actions send nothing.
                    case 8:
                    case 102:
                        if (keyEvent.getAction() == 1) {
                            autoFragment.galIntegration.mainDisplayInputSource.sendRelativeEvent(Protos.KeyCode.KEYCODE_ROTARY_CONTROLLER.getNumber(), -1);
                        }
                        break;

                    case 9:
                    case 103:
                        if (keyEvent.getAction() == 1) {
                            autoFragment.galIntegration.mainDisplayInputSource.sendRelativeEvent(Protos.KeyCode.KEYCODE_ROTARY_CONTROLLER.getNumber(), 1);
                        }
                        break;

                    // These keys pass through as the built event, keeping its times and flags.
                    case 3:
                    case 5:
                    case 6:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 84:
                    case 85:
                    case 87:
                    case 88:
                    case 126:
                    case 127:
                    case 219:
                    case 231:
                        autoFragment.galIntegration.mainDisplayInputSource.sendKeyEvent(keyEvent);
                        break;

                    // Key 66 is sent as key 23 with the same action, but the new KeyEvent lacks
                    // the original's times and flags.
                    case 66:
                        keyEvent = new KeyEvent(keyEvent.getAction(), 23);
                        autoFragment.galIntegration.mainDisplayInputSource.sendKeyEvent(keyEvent);
                        break;

                    // Keys 24 and 25 each become one relative event with the protocol codes shown,
                    // again only for action 1.
                    case 24:
                        if (keyEvent.getAction() == 1) {
                            autoFragment.galIntegration.mainDisplayInputSource.sendRelativeEvent(Protos.KeyCode.KEYCODE_DPAD_UP_LEFT.getNumber(), 1);
                        }
                        break;

                    case 25:
                        if (keyEvent.getAction() == 1) {
                            autoFragment.galIntegration.mainDisplayInputSource.sendRelativeEvent(Protos.KeyCode.KEYCODE_DPAD_DOWN_RIGHT.getNumber(), 1);
                        }
                        break;

                    // Any other code is logged and not sent.
                    default:
                        Log.i("AHU.MAIN_ACTIVITY", "Got keycode: " + keyCode);
                        break;
                }
            }
        }
    }

    /**
     * Creates the explorer only if it is missing and hands it socketHandler, so that field must
     * already be set. The RFCOMM server starts only while CarLink.me.isConnected() is true.
     */
    public final void startRfcommServer() {
        Logger.logError("HDL", "===================>> Auto startRfcommServer start bluetoothExplorer: " + bluetoothExplorer + " isBtPowerOn: " + CarLink.me.isConnected());

        if (bluetoothExplorer == null) {
            bluetoothExplorer = new BluetoothExplorer(appContext, settings, socketHandler);
        }
        if (CarLink.me.isConnected()) {
            ((BluetoothExplorer) bluetoothExplorer).setEnable(true);
            Logger.logError("HDL", "===================>> bluetoothExplorer.startRfcommServer()");
            bluetoothExplorer.startRfcommServer();
        }

        Logger.logError("HDL", "===================>> Auto startRfcommServer end");
    }

    /**
     * Looks up a USB device for every mode, though only mode 1 uses it. Mode 1 starts host mode
     * with that device, possibly null, when a fragment exists. Mode 2 starts wireless and restarts
     * the connection only when isWirelessSupported holds. Mode 3 throws when a fragment exists and
     * otherwise does nothing. Values above 3 or below 0 throw an Unhandled case error.
     */
    public final void switchLaunchMode(int mode) {
        UsbDevice usbDevice = findUsbDevice();
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        throw new RuntimeException(android.accessibilityservice.StringConcat.textAndNumber("Unhandled case: ", mode));
                    } else if (fragment != null) {
                        nmeaListener.getClass();
                        throw new RuntimeException("Local mode not supported in this build.");
                    }
                } else if (isWirelessSupported()) {
                    autoStartWireless();
                    restartConnection();
                }
            } else {
                AutoFragment autoFragment = fragment;
                if (autoFragment != null) {
                    autoFragment.startHostMode(usbDevice);
                }
            }
        } else {
            throw null;
        }
    }

    /**
     * Withdraws the explorer's Wi-Fi start request first. Then, only if a service exists, it
     * removes the pending stopTask and cancels retries.
     */
    public final void stopWireless() {
        BluetoothExplorer bluetoothExplorer = this.bluetoothExplorer;
        if (bluetoothExplorer != null) {
            bluetoothExplorer.removeWifiStartRequest();
        }

        CarLinkService service = getCarLinkService();
        if (service == null) return;

        Handler handler = service.mainHandler;

        handler.removeCallbacks(stopTask);
        cancelRetry();
    }

    /**
     * Starts one wireless session: it brings up the Wi-Fi access point asynchronously, opens the
     * TCP transport server and schedules retryTask. Returns true only when a connected Bluetooth
     * device was found.
     */
    public final boolean autoStartWireless() {
        if (!CarLink.me.isSupportedMode()) {
            return false;
        }
        Logger.logError("HDL", "wirelessAutostart ===================>> old mLaunchMode : " + launchMode);

        // A launch already in progress blocks a second one until onDisconnected resets launchMode.
        if (launchMode >= 0) {
            return false;
        } else {
            // Set before the device search, so even a run that finds no device blocks later calls.
            launchMode = 2;
        }

        Set<BluetoothDevice> bluetoothDevices = bluetoothExplorer.getConnectedDevices();
        Logger.logError("HDL", "wirelessAutostart ===================>> BluetoothDevices : " + bluetoothDevices.size());

        Iterator iterator = bluetoothDevices.iterator();
        BluetoothDevice bluetoothDevice = null;

        // Stops at the first phone; otherwise the last connected device is used.
        while (iterator.hasNext()) {
            bluetoothDevice = (BluetoothDevice) iterator.next();
            BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
            if (bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == 512) {
                break;
            }
        }

        boolean bRet = false;
        if (bluetoothDevice != null) {
            bRet = true;

            WiFiAccessPoint wifiAccessPoint = this.wifiAccessPoint;

            // The access point is torn down and reinitialized on every start.
            wifiAccessPoint.teardown();

            // A new single-thread executor runs both the initialization and its callback; the
            // callback holds the StartProjectionTask for the chosen device.
            ListeningScheduledExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadScheduledExecutor());
            ListenableFuture startFuture = wifiAccessPoint.initialize(executor);
            StartProjectionTask startProjectionTask = new StartProjectionTask(this, bluetoothDevice);
            WifiApFutureCallback futureCallback = new WifiApFutureCallback(this, executor, startProjectionTask);
            Futures.addCallback(startFuture, futureCallback, executor);

            Settings settings = this.settings;
            TransportFactory.FactoryHandle factoryHandle = this.factoryHandle;
            // Any earlier open attempt is interrupted before a new one replaces the handle.
            if (factoryHandle != null) {
                try {
                    factoryHandle.interrupt();
                } catch (Exception e) {
                    Log.w("Auto", "Failed to interrupt previous attempt to establish Transport", e);
                }
            }

            try {
                // Passing this makes onConnected and onDisconnected below the transport's
                // callbacks. On IOException the field keeps its old handle.
                this.factoryHandle = transportFactory.open(null, this);
            } catch (IOException e) {
                Log.e("Auto", "Failed to start TCP server on port " + settings.getListenTcpPort(), e);
            }

            Log.i("Auto", "Starting in TCP server mode on port " + settings.getListenTcpPort());

            CarLinkService service = getCarLinkService();
            if (service != null) {
                // retryTask fires 1.5 s later, with the counter starting from 0.
                retryCount = 0;
                service.mainHandler.postDelayed(retryTask, 1500L);
            }
        }

        // Posted on every path past the launchMode check, including when no device was found and
        // false is returned.
        CarLink.me.getAppModel().wirelessState.postValue(3);

        return bRet;
    }

    @Override
    public final void onConnected(Transport transport) {
        StringBuilder append = new StringBuilder("onConnected transport : ").append(transport).append(" ");
        AutoFragment autoFragment = fragment;
        Log.w("Auto", append.append(autoFragment == null ? false : autoFragment.isResumed()).append(" LinkState: ").append(CarLink.me.getMode()).toString());

        CarLink carLink = CarLink.me;
        if (!carLink.ready) {
            // The fragment's stopAuto is preferred; the transport is stopped directly only when
            // there is no fragment.
            if (autoFragment != null) {
                autoFragment.stopAuto();
            } else if (transport != null) {
                transport.stopTransport(Transport.StopReason.HU_BYEBYE);
            }
        } else {
            AutoView view = callback;
            if (view != null) {
                // The callback must be a MainActivity, or this cast throws.
                Activity activity = (MainActivity) view;
                if (carLink == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                if (!carLink.started) {
                    if (transport != null) {
                        transport.stopTransport(Transport.StopReason.HU_BYEBYE);
                    }
                    // Goes through the static instance, which must have been assigned.
                    instance.stopTransport();
                } else {
                    activity.runOnUiThread(new GalStartTask(fragment, transport));
                }
            }

            // Runs whenever CarLink.me is ready, whether or not a callback exists.
            AutoFragment autoFragment2 = fragment;
            if (autoFragment2 != null) {
                autoFragment2.updateDayNightMode2();
            }
        }
    }

    @Override
    public final void onDisconnected() {
        // Clearing launchMode lets autoStartWireless run again.
        if (launchMode >= 0) {
            launchMode = -1;
        }

        AutoView view = callback;
        if (view != null) {
            MainActivity activity = (MainActivity) view;
            activity.runOnUiThread(new MainActivityTask(activity, 0));
        }

        CarLink.me.getAppModel().wirelessState.postValue(-1);

        // Returns at once if an earlier stopTransport already ran, since wirelessActive stays
        // true.
        stopTransport();

        Log.w("Auto", "=================>>> transport onDisconnected");

        // Example: connect mode 1 posts delayedTask after 1000 ms, while mode 3 schedules nothing.
        if (((Integer) CarLink.me.getAppModel().connectMode.getValue()).intValue() != 3) {
            scheduleReconnect(1000L);
        }
    }

    /**
     * May return null; every caller in this class checks for null before using the main handler.
     */
    public final CarLinkService getCarLinkService() {
        return CarLink.me.getService();
    }
}
