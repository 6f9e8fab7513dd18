/*
 * Accepts phone links for projection over one of two paths, chosen once at construction from a
 * system property. When bttype is 0 or less, startRfcommServer opens a Bluetooth RFCOMM server
 * socket and keeps resubmitting an accept task. When bttype is positive, initExBt polls once a
 * second for a device node, then creates an ExtBluetooth, and exBtConnected turns a reported
 * device into a connection. Either path wraps the link in an RfCommConnection, starts it on the
 * shared cached thread pool, and records it in mConnectedDevices from success callbacks. That map
 * is what supportWireless, reset, removeWifiStartRequest and startProjectingTo consult.
 */
package com.google.android.projection.sink.embedded.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.google.android.projection.sink.embedded.AndroidAutoHeadunitLog;
import com.google.android.projection.sink.embedded.service.DeviceLifecycleTracker;
import com.google.android.projection.sink.embedded.transport.net.WiFiHostInfoLocator;
import com.google.android.projection.sink.settings.Settings;
import com.google.common.util.concurrent.AsyncCallable;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BluetoothExplorer {
    private static final String TAG = AndroidAutoHeadunitLog.getTag("BluetoothExplorer");
    /**
     * Service record UUID the RFCOMM listener registers under; a client must connect with the same
     * UUID to be accepted.
     */
    private static final UUID KNOWN_UUID = UUID.fromString("4de17a00-52cb-11e6-bdf4-0800200c9a66");
    ExtBluetooth extBluetooth;
    /**
     * Volatile because shutdownRfcommServer clears it while pool threads read it in
     * acceptConnection; null means no listener is open.
     */
    private volatile BluetoothServerSocket mServerSocket;
    private final ListeningExecutorService mExecutorService;
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Live connections keyed by remote device; concurrent because executor callbacks add and
     * remove entries while other threads iterate or look up.
     */
    private final Map<BluetoothDevice, RfCommConnection> mConnectedDevices;
    private final DeviceLifecycleTracker mDeviceLifecycleTracker;
    private final WiFiHostInfoLocator mHostInfoLocator;
    private final Settings mSettings;
    private final PowerManager.WakeLock mWakeLock;
    /**
     * Read once in the constructor; a positive value selects the external path and makes
     * startRfcommServer return early.
     */
    int bttype = 0;
    /**
     * Must be set true through setEnable before startRfcommServer does anything; teardown clears
     * it so a failing accept loop stops resubmitting.
     */
    boolean enable = false;

    Runnable initExBt = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy so that only the retry posted below can be pending.
            mH.removeCallbacks(this);
            // 判断/dev/auto_serial文件是否存在， 如果存在就启动extBluetooth
            File nodeFile = new File("/dev/auto_serial");
            Log.e(TAG, "=============>>>  /dev/auto_serial nodeFile.exists(): " + nodeFile.exists());
            if (nodeFile.exists()) {
                extBluetooth = new ExtBluetooth(BluetoothExplorer.this);
            } else {
                // Retries every second until the node appears; shutdownRfcommServer removes a
                // pending retry.
                mH.postDelayed(this, 1 * 1000);
            }
        }
    };
    /**
     * Initialized before the constructor body runs, so it is ready when the constructor posts
     * initExBt; the main looper means initExBt runs on the main thread.
     */
    Handler mH = new Handler(Looper.getMainLooper());

    public BluetoothExplorer(Context context,
                             Settings mSettings,
                             DeviceLifecycleTracker mDeviceLifecycleTracker) {
        this.mExecutorService = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mConnectedDevices = new ConcurrentHashMap<>();
        this.mSettings = mSettings;
        this.mDeviceLifecycleTracker = mDeviceLifecycleTracker;
        this.mHostInfoLocator = new WiFiHostInfoLocator(mSettings, (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        this.mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // With a positive bttype the external path starts on the main thread; otherwise nothing
        // listens until setEnable(true) and startRfcommServer.
        bttype = getBluetoothType();
        if (bttype > 0) {
            mH.post(initExBt);
        }
    }

    /**
     * start() yields a future of a future: the outer one completes when the start sequence
     * finishes and the inner one tracks the session. The device is registered and reported
     * connected on outer success, and unregistered and reported disconnected only when the inner
     * future fails.
     */
    private void handleConnectionLifecycle(final RfCommConnection rfCommConnection, ListenableFuture<ListenableFuture<?>> listenableFuture) {
        final BluetoothDevice device = rfCommConnection.getDevice();
        Futures.addCallback(listenableFuture, new FutureCallback<ListenableFuture<?>>() {
            @Override
            public void onSuccess(ListenableFuture<?> listenableFuture) {
                Log.i(TAG, "===========================>>>>  Usable connection established with " + String.valueOf(device));
                mConnectedDevices.put(device, rfCommConnection);
                mDeviceLifecycleTracker.onConnectedTo(device);
                Futures.addCallback(listenableFuture, new FutureCallback<Object>() {
                    @Override
                    public void onSuccess(Object obj) {
                    }

                    @Override
                    public void onFailure(Throwable th) {
                        Log.i(TAG, "======================>>>>   onFailure Disconnected from : " + String.valueOf(device) + " mConnectedDevices.remove ");
                        mConnectedDevices.remove(device);
                        mDeviceLifecycleTracker.onDisconnectedFrom(device);
                    }
                }, mExecutorService);
            }

            @Override
            public void onFailure(Throwable th) {
                Log.e(TAG, "Failed to execute connection start sequence with " + String.valueOf(device), th);
                // Removes by value because the device key may never have been put; with no
                // matching value the map is unchanged.
                mConnectedDevices.values().remove(rfCommConnection);
            }
        }, this.mExecutorService);
    }

    /**
     * Blocks until a client connects; a disabled adapter throws IllegalStateException and a
     * cleared mServerSocket throws NullPointerException, and the server loop shuts down on either
     * instead of retrying.
     */
    private BluetoothSocket acceptConnection() throws IOException {
        if (this.mBluetoothAdapter.isEnabled()) {
            return this.mServerSocket.accept();
        }
        throw new IllegalStateException();
    }

    /**
     * Submitting start() to the pool hands control back to the server loop at once; the device is
     * also put in the map when the submitting task completes without throwing, apart from the
     * start sequence's own outcome.
     */
    private void makeAndStartRfCommConnection(BluetoothSocket bluetoothSocket) {
        final BluetoothDevice remoteDevice = bluetoothSocket.getRemoteDevice();
        final RfCommConnection rfCommConnection = new RfCommConnection(this.mExecutorService, this.mDeviceLifecycleTracker, this.mHostInfoLocator, this.mSettings, bluetoothSocket);
        ListenableFuture<Void> submit = this.mExecutorService.submit(() -> {
            handleConnectionLifecycle(rfCommConnection, rfCommConnection.start());
            return null;
        });
        Futures.addCallback(submit, new FutureCallback<Void>() {
            public void onSuccess(Void result) {
                mConnectedDevices.put(remoteDevice, rfCommConnection);
                Log.i(TAG, "Initialized connection to " + String.valueOf(remoteDevice));
            }

            public void onFailure(Throwable th) {
                Log.e(TAG, "Error bringing up RFCOMM with " + String.valueOf(remoteDevice), th);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Requires extBluetooth to exist, since its btDevice is read before the null check, so this
     * works only after initExBt has found the node.
     */
    public void exBtConnected(BluetoothDevice device) {
        Log.e(TAG, "================================>>>  exBtConnected " + device + "  extBluetooth.btDevice : " + extBluetooth.btDevice);
        if (device == null) {
            return;
        }
        // A repeat report of the device extBluetooth already holds is ignored; btDevice is set
        // below before the task is submitted, so a second call for the same device returns here.
        if (device.equals(extBluetooth.btDevice)) {
            return;
        }
        Log.e(TAG, "exBtConnected =====>> device : " + device);
        // Built on extBluetooth rather than a BluetoothSocket, so the same lifecycle handling
        // applies to the external link.
        RfCommConnection connection = new RfCommConnection(this.mExecutorService, this.mDeviceLifecycleTracker, this.mHostInfoLocator, this.mSettings, extBluetooth);
        extBluetooth.btDevice = device;
        ListenableFuture<Void> submit = this.mExecutorService.submit(() -> {
            handleConnectionLifecycle(connection, connection.start());
            Log.e(TAG, "exBtConnected =====>> Dev: " + device + " RDA DEVICE CONECTED!!  size: " + getConnectedDevices().size());
            return null;
        });
        Futures.addCallback(submit, new FutureCallback<Void>() {
            public void onSuccess(Void result) {
                Log.i(TAG, "Initialized connection to " + String.valueOf(device));
                mConnectedDevices.put(device, connection);
                Log.i(TAG, " Initialized connection to " + String.valueOf(device) + " size :" + mConnectedDevices.size());
            }

            public void onFailure(Throwable th) {
                Log.e(TAG, "Error bringing up RFCOMM with " + String.valueOf(device), th);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Reads the property by reflection on SystemProperties.getInt with default 0; any reflection
     * failure is printed and also yields 0, which selects the RFCOMM path.
     */
    public int getBluetoothType() {
        int bluetooth_type = 0;
        try {
            bluetooth_type = (Integer) SystemProperties.class.getMethod("getInt", String.class, Integer.TYPE).invoke(
                    null, "sys.fyt.bluetooth_type", 0);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        }
        return bluetooth_type;
    }

    public void removeExBluetoothDevice(BluetoothDevice device) {
        Log.i(TAG, "======================>>>>   removeExBluetoothDevice : " + device + " mConnectedDevices.remove ");
        // When the map is non-empty the tracker is told of a disconnect for this device even if it
        // had no entry.
        if (!mConnectedDevices.isEmpty()) {
            mConnectedDevices.remove(device);
            mDeviceLifecycleTracker.onDisconnectedFrom(device);
        }
    }

    public void removeWifiStartRequest() {
        // Each key is looked up again because another thread may remove the entry between
        // iteration and get, which the null check covers.
        Iterator<BluetoothDevice> it = mConnectedDevices.keySet().iterator();
        while (it.hasNext()) {
            RfCommConnection connection = mConnectedDevices.get((BluetoothDevice) it.next());
            if (connection != null) {
                connection.removeWifiStartRequest();
            }
        }
    }

    public void reset(BluetoothDevice device) {
        // ConcurrentHashMap.get throws NullPointerException on a null key, so null is rejected
        // first.
        if (device == null) {
            return;
        }
        RfCommConnection connection = mConnectedDevices.get(device);
        if (connection != null) {
            connection.reset();
        }
    }

    public void shutdownRfcommServer() {
        mH.removeCallbacks(initExBt);
        // Reading the volatile field once into a local keeps the null check and close working on
        // the same socket.
        BluetoothServerSocket bluetoothServerSocket = this.mServerSocket;
        if (bluetoothServerSocket == null) {
            return;
        }
        // Clearing the field before closing makes the loop's next acceptConnection fail with
        // NullPointerException; closing breaks a blocked accept with an IOException, which
        // resubmits while enable is set, then hits that NullPointerException and calls back here,
        // returning at the null check.
        this.mServerSocket = null;
        try {
            bluetoothServerSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "Error closing RFCOMM server, nothing to do", e);
        } finally {
            // Runs even if close fails; entries are dropped without calling the tracker's
            // onDisconnectedFrom.
            this.mConnectedDevices.clear();
        }
    }

    /**
     * Synchronized so two callers cannot both see a null socket and open two listeners; an
     * IOException from listen leaves mServerSocket null so a later call can retry.
     */
    public synchronized void startRfcommServer() {
        Log.e(TAG, "enable : " + enable + " bttype: " + bttype + " mServerSocket: " + mServerSocket);
        if (!enable) {
            return;
        }
        if (bttype > 0) {
            return;
        }
        if (this.mServerSocket != null) {
            return;
        }
        try {
            Log.i(TAG, "Starting Bluetooth RFCOMM listener on UUID: " + KNOWN_UUID);
            this.mServerSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord("Android Auto Bluetooth RFCOMM", KNOWN_UUID);
            // Each completion schedules at most one new submission, so a single accept task is
            // outstanding at a time.
            final Callable serverLoop = new DispatchCallable(this, 1);
            Futures.addCallback(this.mExecutorService.submit(serverLoop), new FutureCallback<BluetoothSocket>() {
                public void onSuccess(BluetoothSocket bluetoothSocket) {
                    Log.i(TAG, "Bluetooth RFCOMM listener on UUID: " + KNOWN_UUID + "  onSuccess : " + bluetoothSocket);
                    BluetoothExplorer.this.makeAndStartRfCommConnection(bluetoothSocket);
                    continueServerLoop();
                }

                void continueServerLoop() {
                    // Reuses this callback object, so every round gets the same success and
                    // failure handling.
                    Futures.addCallback(BluetoothExplorer.this.mExecutorService.submit(serverLoop), this, BluetoothExplorer.this.mExecutorService);
                }

                public void onFailure(Throwable th) {
                    Log.i(TAG, "Bluetooth RFCOMM listener on UUID: " + KNOWN_UUID + "  onFailure : ");
                    // Any other error retries only while enable is true; otherwise the loop stops
                    // and mServerSocket keeps its value, so startRfcommServer returns early until
                    // shutdownRfcommServer runs.
                    if ((th instanceof IllegalStateException) || (th instanceof NullPointerException)) {
                        BluetoothExplorer.this.shutdownRfcommServer();
                    } else if (BluetoothExplorer.this.enable) {
                        Log.e(TAG, "Unexpected RFCOMM Error; continuing", th);
                        continueServerLoop();
                    }
                }
            }, this.mExecutorService);
        } catch (IOException e) {
            Log.e(TAG, "Couldn't start RFCOMM server", e);
        }
    }

    /**
     * Compares the given address with each connected device's address ignoring case, so "aa:bb"
     * and "AA:BB" match; with no connected devices the answer is false.
     */
    public boolean supportWireless(String str) {
        Set<BluetoothDevice> connectedDevices = getConnectedDevices();
        if (connectedDevices.isEmpty()) {
            return false;
        }
        for (BluetoothDevice bluetoothDevice : connectedDevices) {
            Log.e("HDL", "device : " + bluetoothDevice + " mac:" + str);
            if (bluetoothDevice.getAddress().equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public void teardown() {
        // Cleared first so the accept loop's failure handler does not resubmit during shutdown.
        this.enable = false;
        shutdownRfcommServer();
        this.mExecutorService.shutdown();
        try {
            // Waits at most one second for running tasks; an interrupt ends the wait early and
            // teardown carries on to the wake lock.
            this.mExecutorService.awaitTermination(1L, TimeUnit.SECONDS);
        } catch (InterruptedException unused) {
        }
        if (this.mWakeLock.isHeld()) {
            this.mWakeLock.release();
        }
    }

    /**
     * Static entry point to the private acceptConnection, with the same exceptions.
     */
    public static BluetoothSocket acceptRfcommSocket(BluetoothExplorer bluetoothExplorer) throws IOException {
        return bluetoothExplorer.acceptConnection();
    }

    public int bluetoothType() {
        // Returns the value cached at construction; later property changes are not seen.
        return this.bttype;
    }

    @VisibleForTesting
    public Set<BluetoothDevice> getConnectedDevices() {
        // A read-only view over the live key set, so it reflects later connects and disconnects
        // rather than being a snapshot.
        return Collections.unmodifiableSet(this.mConnectedDevices.keySet());
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * The lookup runs on the pool; a device without an entry yields a future failed with
     * IllegalArgumentException rather than a throw to the caller, otherwise the connection's
     * start-request future is returned.
     */
    public ListenableFuture<Void> startProjectingTo(final BluetoothDevice device) {
        return Futures.submitAsync(new AsyncCallable<Void>() {
                                       @Override
                                       public ListenableFuture<Void> call() {
                                           RfCommConnection connection = mConnectedDevices.get(device);
                                           if (connection != null) {
                                               return connection.sendStartRequestMessage();
                                           }
                                           throw new IllegalArgumentException("RFCOMM is not connected to " + String.valueOf(device));
                                       }
                                   }, this.mExecutorService);
    }

}
