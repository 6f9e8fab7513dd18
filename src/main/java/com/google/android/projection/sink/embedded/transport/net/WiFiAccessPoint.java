/*
 * Brings up the device's WiFi access point and, when needed, tethering, and reports completion
 * through one future. initialize registers a receiver for AP state broadcasts. On the executor it
 * then rewrites the stored AP configuration if needed (WPA2-PSK, CCMP ciphers, and band and
 * channel from Settings), starts the AP if it is off, and stores the resulting SSID and passphrase
 * in Settings. An ENABLED broadcast, or an AP that is already on, schedules handleApOpened, which
 * either completes the shared future or chains it to tether. The future times out after ten
 * seconds and unregisters the receiver when it ends; teardown cancels it.
 */
package com.google.android.projection.sink.embedded.transport.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.projection.sink.embedded.AndroidAutoHeadunitLog;
import com.google.android.projection.sink.settings.Settings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every platform call below is looked up by name with getDeclaredMethod or getDeclaredField.
 * Several methods catch a failed lookup and fall back to another method or a default.
 * createConfig, setWifiApEnabled and startTethering let some failures propagate into the future
 * instead.
 */
@SuppressLint("SoonBlockedPrivateApi")
public class WiFiAccessPoint {

    /**
     * Passed as the tethering type to both startTethering variants and to ConnectivityManager's
     * stopTethering.
     */
    private static final int TETHERING_WIFI = 0;
    /**
     * Applied by initialize through Futures.withTimeout to the whole bring-up, so 10000 ms covers
     * both the AP coming up and tethering starting.
     */
    private static final long BRING_UP_TIMEOUT_MILLIS = 10000;
    /**
     * The receiver in initialize is registered for this action only and reads its "wifi_state" and
     * "wifi_ap_error_code" extras.
     */
    private static final String AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String TAG = AndroidAutoHeadunitLog.getTag("WiFiAccessPoint");

    private final Context mContext;
    private final Settings mSettings;
    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;
    /**
     * Non-null once initialize has run, so later calls return the same future. teardown cancels it
     * and sets it back to null, so the next initialize starts a new bring-up. Guarded by this
     * object's lock.
     */
    private ListenableFuture<?> mInitialized;
    /**
     * The pending scheduled run of handleApOpened, or null once it has started. It is replaced on
     * every new trigger. Guarded by this object's lock.
     */
    ListenableFuture<?> handleAp = null;

    /**
     * createConfig uses this channel with apBand 1 when Settings reports 5 GHz support. The field
     * is mutable and static, so changes affect every instance.
     */
    public static int CHANNEL_5G = 36;
    /**
     * createConfig uses this channel with apBand 0 when Settings does not report 5 GHz support.
     */
    public static int CHANNEL_2_4G = 1;

    public static String AP_NAME = "CarLinkAP";


    /**
     * Only looks up the two system services. The WifiManager comes from the application context,
     * and the ConnectivityManager from the given context.
     */
    public WiFiAccessPoint(Context context, Settings theSettings) {
        mContext = context;
        mSettings = theSettings;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * startTethering reports through this interface. The error is the ResultReceiver's non-zero
     * result code, or -1 when the framework callback is used.
     */
    public interface OnStartTetheringCallback {
        public void onTetheringStarted();
        public void onTetheringFailed(int error);
    }


    /**
     * support5G needs both band support and a non-null country code. For example, if dual band is
     * true but the getCountryCode lookup throws, countryCode stays null, so wifi_dual_baud is
     * written true and wifi_baud_5G false.
     */
    private void check5GhzBandSupported() {
        String countryCode = null;
        try {
            Method getCountryCode = mWifiManager.getClass().getDeclaredMethod("getCountryCode");
            countryCode = (String) getCountryCode.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isDualBandSupported = isDualBandSupported();
        if (!isDualBandSupported) {
            isDualBandSupported = is5GHzBandSupported();
        }
        boolean support5G = isDualBandSupported && countryCode != null;


        Log.e(TAG, "=============>>> check5GhzBandSupported support5G: " + support5G + "   isDualBandSupported: " + isDualBandSupported);
        mSettings.writeKeyValue("wifi_dual_baud", isDualBandSupported);
        mSettings.writeKeyValue("wifi_baud_5G", support5G);

    }

    /**
     * Reads the stored AP configuration and hardens it in place. On any exception, including a
     * null configuration at the first field access, it logs and returns what it has: null, or a
     * partly modified object.
     */
    private WifiConfiguration checkWifiApInfo() {
        WifiConfiguration netConfig = null;
        try {
            Method getR = mWifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            netConfig = (WifiConfiguration) getR.invoke(mWifiManager);
            if (netConfig.allowedKeyManagement.get(0)) {   // 0 is WifiConfiguration.KeyMgmt.NONE
                // The bits are cleared first, so WPA2_PSK ends up as the only key management bit
                // set.
                netConfig.allowedKeyManagement.clear();
                netConfig.allowedKeyManagement.set(4);   // 4 is WifiConfiguration.KeyMgmt.WPA2_PSK
            }
            // Clearing before setting leaves CCMP as the only pairwise and group cipher.
            netConfig.allowedPairwiseCiphers.clear();
            netConfig.allowedGroupCiphers.clear();
            netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "WifiConfiguration  newConfig error");

        }
        return netConfig;
    }

    /**
     * Band and channel are set only when the AP is not already enabled, so a running AP keeps its
     * band. A missing apBand or apChannel field throws NoSuchFieldException, which propagates out
     * of initialize's task and fails its future.
     */
    private WifiConfiguration createConfig() throws IllegalAccessException, NoSuchFieldException {
        Log.e(TAG, "===================>>>  createConfig 0000 ");
        WifiConfiguration netConfig = checkWifiApInfo();
        if (!isWifiApEnable()) {
            // When isSupport5GBand is false, the config gets apBand 0 and channel CHANNEL_2_4G
            // (1). When it is true, it gets apBand 1 and channel CHANNEL_5G (36).
            if (!mSettings.isSupport5GBand()) {
                netConfig.getClass().getDeclaredField("apBand").setInt(netConfig, 0);
                netConfig.getClass().getDeclaredField("apChannel").setInt(netConfig, CHANNEL_2_4G);
            } else {
                netConfig.getClass().getDeclaredField("apBand").setInt(netConfig, 1);
                netConfig.getClass().getDeclaredField("apChannel").setInt(netConfig, CHANNEL_5G);
            }
        }
        Log.e(TAG, "=================>>>>>  createConfig 0001 ");

        return netConfig;
    }


    /**
     * Any failure in the lookup or the call counts as not supported.
     */
    private boolean is5GHzBandSupported() {
        boolean is5GHzBandSupported = false;
        try {
            Method getR = mWifiManager.getClass().getDeclaredMethod("is5GHzBandSupported");
            is5GHzBandSupported = (Boolean) getR.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is5GHzBandSupported;
    }

    /**
     * Returns true if either reflective query returns true; each failure counts as false. For
     * example, if isDualBandSupported is missing but is5GHzBandSupported returns true, the result
     * is true.
     */
    private boolean isDualBandSupported() {
        boolean isDualBandSupported = false;
        try {
            Method getR = mWifiManager.getClass().getDeclaredMethod("isDualBandSupported");
            isDualBandSupported = (Boolean) getR.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isDualBandSupported) {
            try {
                Method getR = mWifiManager.getClass().getDeclaredMethod("is5GHzBandSupported");
                isDualBandSupported = (Boolean) getR.invoke(mWifiManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isDualBandSupported;
    }


    /**
     * 13 is the state the receiver below handles as ENABLED. Only when getWifiApState is missing
     * does it fall back to isWifiApEnabled. Other failures leave the result false.
     */
    private boolean isWifiApEnable() {
        boolean bret = false;
        try {
            Method getR = mWifiManager.getClass().getDeclaredMethod("getWifiApState");
            Integer tmp = (Integer) getR.invoke(mWifiManager);
            if (tmp == 13) {
                bret = true;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            try {
                Method m = mWifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
                bret = (Boolean) m.invoke(mWifiManager);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return bret;
    }

    /**
     * 开启wifi热点
     *
     * @param config
     */
    private boolean setWifiApEnabled(WifiConfiguration config) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // Becomes the return value. It is true only on the pre-Nougat path after setWifiApEnabled
        // was invoked on an AP that was off. initialize stores it in tetheringRequired, so
        // handleApOpened then calls tether. From Nougat on, it stays false.
        boolean isStartExistContinue = false;   // 是否继续向后执行
        boolean isWifiApEnable = isWifiApEnable();
        WifiConfiguration apc = null;

        boolean isNone = false;

        // The stored config is read only to learn whether it is open. If the getter is missing,
        // NoSuchMethodException leaves this method and fails the bring-up.
        apc = (WifiConfiguration) mWifiManager.getClass().getDeclaredMethod("getWifiApConfiguration").invoke(mWifiManager);

        isNone = apc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
        apc = null;

        Log.e(TAG, "=========>>>   setWifiApEnabled 0000 111 isWifiApEnable : " + isWifiApEnable + " isNone : " + isNone);
        // The new config is written when the stored one is open or the AP is off. For example, an
        // AP that is on with a WPA2 config gives isNone false and isWifiApEnable true, so nothing
        // is written.
        if (isNone || !isWifiApEnable) {
            updateWifiConfiguration(config);
        }

        boolean success = true;

        try {
            // Any failure here, including a missing method, is ignored, and bring-up continues.
            Method methodSetCountryCode = WifiManager.class.getDeclaredMethod("setCountryCode", String.class);
            methodSetCountryCode.invoke(mWifiManager, "CN");
        } catch (Exception e) {
        }

        // success starts true, so on both paths an AP that is already on counts as success without
        // any start call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Nougat
            if (!isWifiApEnable) {
                try {
                    Method m = mWifiManager.getClass().getDeclaredMethod("startSoftAp", config.getClass());
                    success = (Boolean) m.invoke(mWifiManager, config);
                } catch (Exception e1) {
                    Log.e(TAG, "setWifiApEnabled 1111    success: false");
                    success = false;
                }
            }
            Log.e(TAG, "setWifiApEnabled 2222    success: " + success);
        } else {
            if (!isWifiApEnable) {
                try {
                    Method m = mWifiManager.getClass().getDeclaredMethod("setWifiApEnabled", config.getClass(), boolean.class);
                    success = (Boolean) m.invoke(mWifiManager, config, true);
                    isStartExistContinue = true;
                } catch (Exception e1) {
                    Log.e(TAG, "setWifiApEnabled 3333    success: false");
                    success = false;
                }
                Log.e(TAG, "setWifiApEnabled 4444    success: " + success);
            }
        }

        // The values are read back from the framework after the start attempt and stored before
        // the success check. Settings therefore gets the SSID and passphrase even when starting
        // failed.
        WifiConfiguration wifiConfig = (WifiConfiguration) mWifiManager.getClass().getDeclaredMethod("getWifiApConfiguration").invoke(mWifiManager);
        mSettings.writeKeyValue("car_wifi_ssid", wifiConfig.SSID);
        mSettings.writeKeyValue("car_wifi_password", wifiConfig.preSharedKey);
        Log.e(TAG, "00  ===>> WIFI SSID : " + mSettings.getCarWifiSsid());


        // The failure is raised as an UnknownError rather than returned.
        if (!success) {
            throw new UnknownError("Enabling WiFi returned false");
        }
        Log.i(TAG, "setWifiApEnabled------>>>  tetheringRequired : " + isStartExistContinue + " success: " + success);
        return isStartExistContinue;
    }

    /**
     * Reads ConnectivityManager's private mService field after making it accessible, and calls
     * startTethering on that object. The ResultReceiver runs on the main looper and maps result
     * code 0 to started and any other code to failed with that code.
     */
    private void startTethering(OnStartTetheringCallback callback) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Field field = mConnectivityManager.getClass().getDeclaredField("mService");
        field.setAccessible(true);
        Object obj = field.get(mConnectivityManager);


        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    callback.onTetheringStarted();
                } else {
                    callback.onTetheringFailed(resultCode);
                }
            }
        };
        // Tries the service's signature that takes a ResultReceiver first, then ConnectivityManager's
        // one that takes the framework's callback and a Handler. Any other exception is only
        // printed, and the callback never fires. The caller's future then ends only through the
        // bring-up timeout.
        try {
            Method m = obj.getClass().getDeclaredMethod("startTethering", int.class, ResultReceiver.class, boolean.class);
            m.invoke(obj, TETHERING_WIFI, receiver, false);
        } catch (NoSuchMethodException e) {
            // Exceptions thrown inside this catch block are not caught by the catch (Exception)
            // below. A failed lookup or invoke here therefore propagates to tether's task and
            // fails its future.
            Method m = mConnectivityManager.getClass().getDeclaredMethod("startTethering", int.class, boolean.class,
                    ConnectivityManager.OnStartTetheringCallback.class, Handler.class);
            m.invoke(mConnectivityManager, TETHERING_WIFI, false, new ConnectivityManager.OnStartTetheringCallback() {
                @Override
                public void onTetheringStarted() {
                    callback.onTetheringStarted();
                }

                // The framework's callback gives no error code.
                @Override
                public void onTetheringFailed() {
                    callback.onTetheringFailed(-1);
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 关闭wifi热点
     */
    private boolean stopTethering() {
        // Returns stopSoftAp's result. Only when stopSoftAp is missing does it fall back to
        // ConnectivityManager.stopTethering, reporting true once that call returns. Any other
        // failure returns false.
        Log.e(TAG, "====================>>>> AP stopTethering");
        try {
            Method method = mWifiManager.getClass().getDeclaredMethod("stopSoftAp");
            boolean stopped = (Boolean) method.invoke(mWifiManager);
            return stopped;

        } catch (NoSuchMethodException nsme) {
            Log.e(TAG, "====================>>>> AP stopTethering  11111");
            try {
                mConnectivityManager.getClass().getDeclaredMethod("stopTethering", int.class).invoke(mConnectivityManager, TETHERING_WIFI);
                return true;
            } catch (Exception e1) {
                Log.e(TAG, "Failed to disable AP mode", e1);
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to disable AP mode", e);
            return false;
        }
    }


    /**
     * Acts only when isWifiApEnabled returns true. After stopSoftAp it blocks the calling thread
     * for one second. The outer catch silently ignores every failure, including a missing
     * isWifiApEnabled.
     */
    private void stopWifiAp() {
        Log.e(TAG, "====================>>>> AP stopWifiAp");
        try {
            Method getR = mWifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            Boolean wifiApEnabled = (Boolean) getR.invoke(mWifiManager);
            if (wifiApEnabled) {
                try {
                    Method getR2 = mWifiManager.getClass().getDeclaredMethod("stopSoftAp");
                    getR2.invoke(mWifiManager);
                    Thread.sleep(1000);
                } catch (NoSuchMethodException nsme) {
                    Log.e(TAG, "====================>>>> AP stopTethering  2222");
                    try {
                        mConnectivityManager.getClass().getDeclaredMethod("stopTethering", int.class).invoke(mConnectivityManager, TETHERING_WIFI);
                    } catch (Exception e1) {
                        Log.e(TAG, "Failed to disable AP mode 2222 ", e1);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to stopSoftAp 2222 ", e);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * invoke logs each call with its arguments and returns null.
     */
    public class ProxyHandler implements InvocationHandler {
        OnStartTetheringCallback callback;

        public ProxyHandler(OnStartTetheringCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            Log.e(TAG, " method: " + method.toString() + "  Object[]:" + Arrays.deepToString(args));
            String methodName = method.getName();
            if (methodName.equals("")) {

            }
            return null;
        }
    }

    /**
     * Starts tethering (the DHCP server) on the access point.
     *
     * @return a future that completes once tethering has started
     */
    private ListenableFuture<Void> tether(ListeningScheduledExecutorService executor) {
        Log.i(TAG, "--------------------------->>>  tether");
        // The callable runs on the executor, starts tethering, and returns a SettableFuture that
        // the callback completes. The future from submitAsync follows that one.
        return Futures.submitAsync(
                () -> {
                    SettableFuture<Void> tetheringStarted = SettableFuture.create();
                    startTethering(new OnStartTetheringCallback() {

                        @Override
                        public void onTetheringFailed(int error) {
                            String errorMessage = "Failed to bring up DHCP server: " + error;
                            Log.e(TAG, errorMessage);
                            // setException and set return false when the future is already done,
                            // for example after the bring-up timeout or teardown cancelled it. A
                            // late result then calls teardown.
                            if (!tetheringStarted.setException(new RuntimeException(errorMessage))) {
                                teardown();
                            }
                        }

                        @Override
                        public void onTetheringStarted() {
                            Log.i(TAG, "DHCP server up!");
                            if (!tetheringStarted.set(null)) {
                                teardown();
                            }
                        }
                    });
                    return tetheringStarted;
                },
                executor);
    }

    /**
     * Writes the config, then reads it back only for the log. Failures are only printed, so
     * bring-up continues with the stored config unchanged.
     */
    private void updateWifiConfiguration(WifiConfiguration config) {
        try {
            Method getR = mWifiManager.getClass().getDeclaredMethod("setWifiApConfiguration", WifiConfiguration.class);
            Boolean result = (Boolean) getR.invoke(mWifiManager, config);
            Log.e(TAG, "updateWifiConfiguration config: " + config.toString() + " \n setWifiApConfiguration result : " + result);
            Method m = mWifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            WifiConfiguration curConfig = (WifiConfiguration) m.invoke(mWifiManager);
            Log.e(TAG, "updateWifiConfiguration config: " + curConfig.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Synchronized so that concurrent callers share one bring-up and one registered receiver.
     */
    public synchronized ListenableFuture<?> initialize(ListeningScheduledExecutorService executor) {
        if (mInitialized != null) {
            return mInitialized;
        }

        SettableFuture<Void> accessPointUpFuture = SettableFuture.create();
        // Written by the submitted task once setWifiApEnabled returns, and read by handleApOpened
        // to choose between tether and direct completion.
        AtomicBoolean tetheringRequired = new AtomicBoolean();
        Runnable handleApOpened = new Runnable() {
            @Override
            public void run() {
                synchronized (WiFiAccessPoint.this) {
                    // A run cancelled as it started leaves the newer schedule in place.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // Cleared so that a later trigger has no started run to cancel.
                    WiFiAccessPoint.this.handleAp = null;
                }
                Log.i(TAG, "AP up!");
                // Overwritten on both branches below. It ends up true when the shared future was
                // already done, for example failed by a FAILED broadcast or cancelled by the
                // timeout.
                boolean cancelled = !false;
                if (tetheringRequired.get()) {
                    Log.i(TAG, "AP up!  ====  0000");
                    // setFuture returns false if accessPointUpFuture is already done. Otherwise
                    // the future now completes or fails with tethering.
                    cancelled = !accessPointUpFuture.setFuture(WiFiAccessPoint.this.tether(executor));
                } else {
                    Log.i(TAG, "AP up!  ====  1111");
                    try {
                        // Blocks the executor thread for one second before completing the future.
                        Thread.sleep(1000l);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cancelled = !accessPointUpFuture.set(null);
                }
                Log.i(TAG, "AP up!  cancelled : " + cancelled);
                if (cancelled) {
                    // Cancels mInitialized so the bring-up does not stay pending.
                    WiFiAccessPoint.this.teardown();
                }
            }
        };

        // Follows the AP state and schedules handleApOpened once the AP is enabled
        BroadcastReceiver apStateReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent == null) {
                            return;
                        }
                        if (!AP_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                            return;
                        }
                        // A missing extra gives 0, which falls to the default branch and is only
                        // logged.
                        int wifiState = intent.getIntExtra("wifi_state", 0);
                        Log.e(TAG, "wifiState  ==== " + wifiState + " aciton:" + intent.getAction());
                        switch (wifiState) {
                            case 12: // WIFI_AP_STATE_ENABLING
                                Log.i(TAG, "AP is coming up");
                                break;
                            case 14: { // WIFI_AP_STATE_FAILED
                                String error =
                                        "Failed to bring up AP: "
                                                + intent.getIntExtra("wifi_ap_error_code", -1);
                                Log.e(TAG, error);
                                // Ignored if the future has already completed.
                                accessPointUpFuture.setException(new RuntimeException(error));
                                break;
                            }
                            case 13: { // WIFI_AP_STATE_ENABLED
                                synchronized (WiFiAccessPoint.this) {
                                    if (handleAp != null) {
                                        handleAp.cancel(true);
                                    }
                                    // Each ENABLED broadcast restarts the 80 ms delay. Two
                                    // broadcasts 50 ms apart give a single run 80 ms after the
                                    // second, about 130 ms after the first.
                                    handleAp = executor.schedule(handleApOpened, 80, TimeUnit.MILLISECONDS);
                                }
                                break;
                            }
                            case 10: // WIFI_AP_STATE_DISABLING
                            case 11: // WIFI_AP_STATE_DISABLED
                                break;
                            default:
                                Log.d(TAG, "Got new AP state " + wifiState);
                        }
                    }
                };
        // Registered before the task is submitted, so broadcasts sent while the AP starts reach
        // the receiver.
        mContext.registerReceiver(apStateReceiver, new IntentFilter(AP_STATE_CHANGED_ACTION));
        // The task's future follows accessPointUpFuture. An exception from createConfig or
        // setWifiApEnabled fails it directly.
        mInitialized = Futures.submitAsync(() -> {
            tetheringRequired.set(setWifiApEnabled(createConfig()));
            synchronized (WiFiAccessPoint.this) {
                boolean apAlreadyOn = isWifiApEnable();
                // This cancels any run that an ENABLED broadcast scheduled while setWifiApEnabled
                // was still running, before tetheringRequired was set.
                if (handleAp != null) {
                    handleAp.cancel(true);
                }
                // Scheduled here only when the AP is already on, so an AP that sends no ENABLED
                // broadcast still completes the future. Otherwise the broadcast schedules it.
                if (apAlreadyOn) {
                    handleAp = executor.schedule(handleApOpened, 80, TimeUnit.MILLISECONDS);
                }
            }
            return accessPointUpFuture;
        }, executor);
        // After 10 s without completion, the returned future fails with a TimeoutException and the
        // wrapped future is cancelled.
        mInitialized = Futures.withTimeout(mInitialized, BRING_UP_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS, executor);

        // Runs once on any outcome (success, failure, timeout or cancellation), so the receiver is
        // unregistered once per bring-up.
        mInitialized.addListener(() -> unregisterReceiver(apStateReceiver), MoreExecutors.directExecutor());
        return mInitialized;
    }

    /**
     * Static form of the private unregisterReceiver, taking the instance explicitly.
     */
    public static void unregisterReceiver(WiFiAccessPoint wiFiAccessPoint, BroadcastReceiver receiver) {
        wiFiAccessPoint.unregisterReceiver(receiver);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Cancels with interruption, which can stop a running bring-up task, and clears the field so
     * initialize starts anew. It only cancels the future; none of the stop methods above is
     * called, so an AP that is already on stays up.
     */
    public synchronized void teardown() {
        if (mInitialized != null) {
            mInitialized.cancel(true);
            mInitialized = null;
        }
    }


}
