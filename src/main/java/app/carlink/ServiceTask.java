/*
 * Runs one of several jobs for a CarLinkService, picked by taskId when an instance is run directly
 * or posted to a handler. The jobs act on that service and on the shared CarLink instance:
 * refreshing a logo copy on external storage, re-requesting an app id, tearing down link state,
 * reacting to changes in link mode and state, syncing Bluetooth details, and switching the link
 * mode while restarting the link timeout. Some jobs schedule further ServiceTask instances on the
 * service's mainHandler: task 4 posts task 9, and task 6 posts task 10, so those pairs always run
 * in that order. Any throwable from a job, checked ones included, leaves run unchanged through
 * sneakyThrow.
 */
package app.carlink;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import android.bluetooth.BluetoothDevice;
import android.content.ContextWrapper;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.media.AudioManager;
import android.os.b_2;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.SystemProperties;

import app.audio.CarAudioFocusListener;
import app.audio.CarplayServer;
import app.auto.AutoController;
import app.bluetooth.BluetoothUtils;
import app.ipc.KeepAliveConnection;
import app.link.LinkInfo;
import app.reflect.ReflectionHelper;
import app.util.Logger;
import support.RuntimeUtils;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.UsbScanner;
import com.valdetra.carlink.base.EventManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

/**
 * Holds a task id and a target service, both fixed at construction; run picks its branch by the
 * id, and any id outside 0 to 11 takes the default branch, which asks carPlaySession to sync voice
 * state.
 */
public final class ServiceTask implements Runnable {
    /**
     * Selects the job in run: cases 0 to 11 are distinct jobs, and every other value, negative
     * ones included, reaches the default branch.
     */
    public final int taskId;
    /**
     * Target of every job; each branch casts it to CarLinkService, except case 0, which uses it
     * only as a ContextWrapper to reach resources.
     */
    public final CarLinkService service;

    @Override
    public final void run() {
        try {
            // Every branch reads CarLink.me again or uses CarLinkNmeaListener.getCarLink().
            // A null instance ends the job with an uninitialized error rather than skipping it.
            int index = taskId;
            // Starts true and is changed only in case 4, where it becomes false for a third-party
            // link or disabled navigation; case 1 passes its value as the flag to requestAppId.
            boolean z = true;
            switch (index) {
                case 0: {
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    ContextWrapper owner = (ContextWrapper) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    // Reads the stored logo digest through SystemProperties.get, with "" as the
                    // default; the logo is copied again when the sdcard file is missing or its md5
                    // differs from this value.
                    Object logoMd5Value = ReflectionHelper.invokeStatic("android.os.SystemProperties", null, "get", "persist.lsec.cp.logo_md5", "");
                    Intrinsics.checkNotNullExpressionValue(logoMd5Value, "invoke(\"android.os.Syste\u2026erties\", \"get\", key, def)");
                    String property = (String) logoMd5Value;
                    // The md5 of the sdcard file is computed only when the file exists, because ||
                    // stops at the first true operand, so no stream is opened on a missing file
                    // here.
                    if (!new File("/sdcard/carlink/logo/car_log.png").exists() || !Intrinsics.areEqual(property, RuntimeUtils.md5(new FileInputStream("/sdcard/carlink/logo/car_log.png")))) {
                        if (!new File("/sdcard/carlink/logo").exists() && !new File("/sdcard/carlink/logo").exists()) {
                            // mkdirs also creates missing parent directories, so the
                            // FileOutputStream below can open the target path.
                            new File("/sdcard/carlink/logo").mkdirs();
                        }
                        // Picks the partition by API level; for example, API 31 or later gives
                        // "/odm/oem/carlink_logo.png" and API 30 gives
                        // "/oem/oem/carlink_logo.png".
                        String dstPath = (Build.VERSION.SDK_INT >= 31 ? "/odm" : "/oem").concat("/oem/carlink_logo.png");
                        if (new File(dstPath).exists()) {
                            Intrinsics.checkNotNullParameter(dstPath, "src");
                            InputStream srcStream = new FileInputStream(dstPath);
                            // The source digest comes from its own stream before the copy starts,
                            // so it can later be compared with the digest of the written file.
                            String srcMd5 = RuntimeUtils.md5(srcStream);
                            BufferedInputStream input = new BufferedInputStream(new FileInputStream(dstPath));
                            FileOutputStream output = new FileOutputStream("/sdcard/carlink/logo/car_log.png");
                            Logger.logError("HDL", "copyFile  srcMd5: ".concat(srcMd5));
                            try {
                                // Copies in 1024-byte pieces until read returns -1 at end of
                                // stream, or 0; a 2500-byte file takes three writes of 1024, 1024
                                // and 452 bytes.
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int piece = input.read(buffer);
                                    boolean hasData = piece > 0;
                                    if (!hasData) {
                                        break;
                                    }
                                    output.write(buffer, 0, piece);
                                }
                                output.flush();
                                output.close();
                            } catch (Throwable th) {
                                try {
                                    throw th;
                                } catch (Throwable th2) {
                                    CloseableKt.closeFinally(output, th);
                                    CloseableKt.closeFinally(input, th);
                                    throw th2;
                                }
                            }
                            // Only the input stream still needs closing here, because output was
                            // flushed and closed when the loop ended.
                            CloseableKt.closeFinally(input, null);
                            InputStream dstStream = new FileInputStream("/sdcard/carlink/logo/car_log.png");
                            String dstMd5 = RuntimeUtils.md5(dstStream);
                            Logger.logError("HDL", "copyFile  dstMd5: ".concat(dstMd5));
                            // The stored digest changes only when the copy matches the source, so
                            // a partial copy leaves the old value and the next run of task 0
                            // copies again.
                            if (Intrinsics.areEqual(srcMd5, dstMd5)) {
                                SystemProperties.set("persist.lsec.cp.logo_md5", srcMd5);
                            }
                        } else {
                            // With no partition logo, the bundled icon_carlink resource is opened
                            // and closed at once, and nothing is written to the sdcard path in
                            // this branch.
                            InputStream rawLogo = owner.getResources().openRawResource(DrawableRes.icon_carlink);
                            Intrinsics.checkNotNullExpressionValue(rawLogo, "resources.openRawResource(R.drawable.icon_carlink)");
                            RuntimeUtils.closeSilently(rawLogo);
                        }
                    }
                    break;
                }
                case 1: {
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    // Re-sends the currently requested app id to requestAppId; checkNotNull throws
                    // a NullPointerException when no id is set, so that call is never made with
                    // null.
                    Integer appId = owner.getRequestAppId();
                    Intrinsics.checkNotNull(appId);
                    // checkNotNull has already failed if getRequestAppId() is null, so the flag is
                    // true as long as the field has not changed since.
                    owner.requestAppId(appId, owner.getRequestAppId() == null ? false : z);
                    break;
                }
                case 2: {
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    // Teardown order: an app that is running is cut with
                    // handleBtConnectionCut(false), then link state is reset, a 100 ms pause
                    // follows, and last the auto server is unbound.
                    CarLink carLink = CarLink.me;
                    if (carLink != null) {
                        if (carLink.isAppRunning()) {
                            owner.handleBtConnectionCut(false);
                        }
                        owner.resetCarLinkState();
                        try {
                            // The pause blocks whichever thread runs this task; an interruption is
                            // only printed, and the unbind step still runs.
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            KeepAliveConnection keepAlive = owner.getAutoServer();
                            // The static keepAlive flag is cleared before unbinding, and
                            // unbindService is called only while connected; any exception here is
                            // swallowed so the teardown still completes.
                            KeepAliveConnection.keepAlive = false;
                            if (keepAlive.connected) {
                                keepAlive.context.unbindService(keepAlive);
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    break;
                }
                case 3: {
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    // Logs service state and mode, then acts on the first condition that holds:
                    // when video is ready, it stops the session link and dispatches a LinkInfo
                    // whose first argument is 1; otherwise, when the app is connected, it
                    // dispatches one whose first argument is 2; otherwise nothing happens.
                    StringBuilder builder = new StringBuilder("===================>>  exitUi exit appid: ");
                    CarLink carLink2 = CarLink.me;
                    if (carLink2 != null) {
                        StringBuilder builder2 = builder.append(carLink2.getServiceState()).append("  State: ");
                        CarLink carLink3 = CarLink.me;
                        if (carLink3 != null) {
                            Logger.logError("HDL", builder2.append(carLink3.getMode()).toString());
                            CarLink carLink4 = CarLink.me;
                            if (carLink4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("me");
                                throw null;
                            }
                            if (carLink4.getAppModel().isVideoReady()) {
                                CarplayServer carplayServer = owner.carPlaySession;
                                if (carplayServer != null) {
                                    CarplayServer.stopLink(carplayServer);
                                }
                                EventManager baseConfig = EventManager.getManager();
                                CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(1, 0, 2, null, null, 24));
                                break;
                            } else {
                                CarLink carLink5 = CarLink.me;
                                if (carLink5 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("me");
                                    throw null;
                                }
                                if (carLink5.isAppConnected()) {
                                    EventManager baseConfig = EventManager.getManager();
                                    CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(2, 0, 2, null, null, 24));
                                    break;
                                }
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("me");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    break;
                }
                case 4: {
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    // Case 4 goes on only when full mode is supported and either z stays true
                    // (first-party link with navigation enabled) or the link is ready.
                    if (CarLinkNmeaListener.getCarLink().isFullModeSupported()) {
                        if (CarLinkNmeaListener.getCarLink().isThirdPartyCarLink() || !CarLinkNmeaListener.getCarLink().isNaviEnabled()) {
                            z = false;
                        }
                        if (z || CarLinkNmeaListener.getCarLink().ready) {
                            CarLinkNmeaListener.getCarLink();
                            // When codec mixing is allowed, app id 10 is requested with flag true
                            // before carPlayState is computed.
                            if (CarLink.isCodecMixAllowed()) {
                                owner.requestAppId(10, true);
                            }
                            CarLink thisL = CarLinkNmeaListener.getCarLink();
                            // carPlayState becomes false for status codes 0, 1 and 6 and true for
                            // any other code; for example, status 2 gives true.
                            owner.carPlayState = (thisL.getStatusCode() == 0 || thisL.getStatusCode() == 6 || thisL.getStatusCode() == 1) ? false : true;
                            long left = 0;
                            // If either stored dimension is zero or negative, the service launches
                            // itself and task 9 waits 800 ms. With both dimensions set, it
                            // launches only when persist.carlink.cp_link.enter_ui is true;
                            // otherwise task 9 runs with no delay.
                            if (owner.carPlayHeight <= 0 || owner.carPlayWidth <= 0) {
                                owner.launchSelfIfNeeded(false);
                                left = 800;
                            } else {
                                // getBoolean is looked up by its exact parameter types, String and
                                // primitive boolean, so boolean.class is used here rather than
                                // Boolean.class.
                                Class[] paramTypes = new Class[2];
                                paramTypes[0] = String.class;
                                Class booleanType = boolean.class;
                                Intrinsics.checkNotNull(booleanType);
                                paramTypes[1] = booleanType;
                                Boolean b = (Boolean) ReflectionHelper.invokeStaticTyped("android.os.SystemProperties", null, "getBoolean", paramTypes, "persist.carlink.cp_link.enter_ui", Boolean.FALSE);
                                if (b != null && b.booleanValue()) {
                                    owner.launchSelfIfNeeded(false);
                                    left = 800;
                                }
                            }
                            // Task 9 is posted after the launch decision, so switching to link
                            // mode 1 follows any self-launch by the chosen delay.
                            owner.mainHandler.postDelayed(new ServiceTask(owner, 9), left);
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    CarLinkService owner = (CarLinkService) service;
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    // Going by the calls, linkType holds getMode() and lastType holds getState();
                    // the log prints statusCode, then state, then mode, under labels that do not
                    // match these names.
                    int linkType = CarLinkNmeaListener.getCarLink().getMode();
                    Logger.logError("HDL", "MainActivity handlePhoneState ============>>>lastType : " + owner.statusCode + "  linkType:" + CarLinkNmeaListener.getCarLink().getState() + "  state : " + linkType);
                    int lastType = CarLinkNmeaListener.getCarLink().getState();
                    // Cut handling runs for state 1 with mode 5, or for state 0 with mode 3 while
                    // statusCode is 1; for example, state 1 with mode 5 removes the USB detach
                    // check and calls handleBtConnectionCut(true).
                    if ((lastType == 1 && linkType == 5) || (lastType == 0 && owner.statusCode == 1 && linkType == 3)) {
                        if (linkType != 3) {
                            // The pending detach check is removed for mode 5 only; in the mode 3
                            // case it stays scheduled.
                            UsbScanner usbScanner = UsbScanner.instance;
                            usbScanner.getHandler().removeCallbacks(usbScanner.detachCheck);
                        }
                        StringBuilder builder3 = new StringBuilder("=== > BT C_LINK_CUT ============>>> 0 lastPhoneState : ");
                        CarLinkService carLinkService = CarLinkNmeaListener.getCarLink().getService();
                        Logger.logError("HDL", builder3.append(carLinkService != null ? Integer.valueOf(carLinkService.lastPhoneState) : null).append("   bt state : ").append(CarLinkNmeaListener.getCarLink().getStatusCode()).toString());
                        if (linkType != 3) {
                            if (linkType == 5) {
                                owner.handleBtConnectionCut(true);
                            }
                        } else {
                            // For mode 3, the cut is handled with false, and the session then
                            // gives up audio focus, navigation focus and voice focus in that
                            // order.
                            owner.handleBtConnectionCut(false);
                            CarplayServer carplayServer2 = owner.carPlaySession;
                            if (carplayServer2 != null) {
                                String staticStr = "===========================>>>>  releaseAudioFocus  type:: ";
                                CarLink carLink6 = CarLink.me;
                                if (carLink6 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("me");
                                    throw null;
                                }
                                Logger.logError("HDL", staticStr + carLink6.getState());
                                // audioFocusRequested is cleared before focus is abandoned, and
                                // the listener's focusState is set to -1 even when no service or
                                // AudioManager is available.
                                if (carplayServer2.audioFocusRequested) {
                                    carplayServer2.audioFocusRequested = false;
                                    CarLink carLink7 = CarLink.me;
                                    if (carLink7 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("me");
                                        throw null;
                                    }
                                    CarLinkService ctx = carLink7.getService();
                                    CarAudioFocusListener listener = carplayServer2.audioFocusCallback;
                                    if (ctx != null) {
                                        AudioManager audioManager = ctx.audioManager;
                                        if (audioManager != null) {
                                            audioManager.abandonAudioFocus(listener);
                                        }
                                    }
                                    listener.focusState = -1;
                                }
                            }
                            CarplayServer carplayServer3 = owner.carPlaySession;
                            if (carplayServer3 != null) {
                                carplayServer3.releaseNaviFocus();
                            }
                            CarplayServer carplayServer4 = owner.carPlaySession;
                            if (carplayServer4 != null) {
                                carplayServer4.releaseVoiceFocus();
                            }
                        }
                    }
                    // For mode 3, any pending usbHandler is removed before it is posted again 200
                    // ms out, so only one run is queued; link state is then reset.
                    if (linkType == 3) {
                        owner.mainHandler.removeCallbacks(owner.usbHandler);
                        owner.mainHandler.postDelayed(owner.usbHandler, 200L);
                        owner.resetCarLinkState();
                    }
                    KeepAliveConnection keepAlive = owner.getAutoServer();
                    Integer num = CarLinkNmeaListener.getCarLink().getAppModel().linkMode.getValue();
                    // Reports the link mode and the current mode to the auto server as command
                    // 182, using -1 when the link mode is unset; for example, an unset link mode
                    // with mode 4 sends {-1, 4}.
                    KeepAliveConnection.dispatchCommand(keepAlive, 0, 182, new int[]{(num == null ? Integer.valueOf(-1) : num).intValue(), linkType}, null, 24);
                    // Mode 5 is handled in the branch below and returns. Modes other than 3, 4, 5
                    // and 6 return after the report. Modes 3, 4 and 6 fall through to the state-1
                    // block at the end of this case.
                    if (linkType != 3) {
                        if (linkType != 4) {
                            if (linkType != 5) {
                                if (linkType != 6) {
                                    return;
                                }
                            } else {
                                if (lastType == 1) {
                                    // For state 1 with mode 5, sys.carlink.type is set to "1", an
                                    // NMEA listener is added, and usbHandler is re-posted 200 ms
                                    // out.
                                    SystemProperties.set("sys.carlink.type", String.valueOf(1));
                                    // API 24 and later take the OnNmeaMessageListener overload
                                    // with carPlayListener, earlier levels take
                                    // GpsStatus.NmeaListener with wifiListener; the removal for
                                    // mode 3 below makes the same choice, so the same object is
                                    // removed.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        owner.getLocationManager().addNmeaListener((OnNmeaMessageListener) owner.carPlayListener);
                                    } else {
                                        owner.getLocationManager().addNmeaListener((GpsStatus.NmeaListener) owner.wifiListener);
                                    }
                                    owner.mainHandler.removeCallbacks(owner.usbHandler);
                                    owner.mainHandler.postDelayed(owner.usbHandler, 200L);
                                }
                                // If the link is not ready, b_2(4) runs after 200 ms and a
                                // single carPlayRetryTask after 300 ms.
                                if (!CarLinkNmeaListener.getCarLink().ready) {
                                    owner.mainHandler.postDelayed(new b_2(4), 200L);
                                    owner.mainHandler.removeCallbacks(owner.carPlayRetryTask);
                                    owner.mainHandler.postDelayed(owner.carPlayRetryTask, 300L);
                                    return;
                                }
                                return;
                            }
                        }
                    }
                    // Only in state 1: mode 4 clears the session's stop and link times and starts
                    // the worker thread, mode 3 removes the NMEA listener, and mode 6 does nothing
                    // further.
                    if (lastType == 1) {
                        if (linkType != 3) {
                            if (linkType == 4) {
                                CarplayServer carplayServer5 = owner.carPlaySession;
                                if (carplayServer5 != null) {
                                    Logger.logError("HDL", "==============>>>>  cleanDelay");
                                    carplayServer5.lastStopTime = 0L;
                                    carplayServer5.lastLinkTime = 0L;
                                }
                                owner.startWorkerThread();
                                break;
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= 24) {
                                owner.getLocationManager().removeNmeaListener((OnNmeaMessageListener) owner.carPlayListener);
                                break;
                            } else {
                                owner.getLocationManager().removeNmeaListener((GpsStatus.NmeaListener) owner.wifiListener);
                                break;
                            }
                        }
                    }
                    break;
                }
                case 6: {
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    // skipDelayedCheck is always false after this step, whatever it was before.
                    if (owner.skipDelayedCheck) {
                        owner.skipDelayedCheck = false;
                    }
                    CarLink thisL2 = CarLinkNmeaListener.getCarLink();
                    // Sync needs an active session, a nonzero status code and mode 3, and then
                    // either a first-party link with navigation enabled or a ready link.
                    if (CarLinkNmeaListener.getCarLink().isCarPlayActive() && CarLinkNmeaListener.getCarLink().getStatusCode() != 0 && CarLinkNmeaListener.getCarLink().getMode() == 3) {
                        if ((!CarLinkNmeaListener.getCarLink().isThirdPartyCarLink() && CarLinkNmeaListener.getCarLink().isNaviEnabled()) || thisL2.ready) {
                            Logger.logError("HDL", "syncBluetoothInfo ===>>> localMac: " + thisL2.getDeviceModel() + "   localBtName: " + thisL2.getDeviceName() + "   linkState: " + CarLinkNmeaListener.getCarLink().getMode() + "  " + !AutoController.instance.isWirelessSupported());
                            // Without wireless support, a link that is not enabled sends name and
                            // model as command 226 when both are non-empty, and an enabled one
                            // matches the session id against bonded devices. With wireless support
                            // and mode 3, task 10 is posted 20 ms later instead.
                            if (!AutoController.instance.isWirelessSupported()) {
                                if (!thisL2.isEnabled()) {
                                    if (!(thisL2.getDeviceModel().length() == 0) && !(thisL2.getDeviceName().length() == 0)) {
                                        CarplayServer carplayServer6 = owner.carPlaySession;
                                        if (carplayServer6 != null) {
                                            carplayServer6.sendCommand(226, new String[]{thisL2.getDeviceName(), thisL2.getDeviceModel()}, new int[0]);
                                            break;
                                        }
                                    }
                                } else {
                                    Logger.logError("HDL", "syncBluetoothInfo ===>>> bluetoothMac(): ".concat(thisL2.getSessionId()));
                                    if (!(thisL2.getSessionId().length() == 0)) {
                                        // The BluetoothUtils helper is created on first need and
                                        // kept on the service, so later runs reuse it.
                                        if (owner.bluetoothHelper == null) {
                                            owner.bluetoothHelper = new BluetoothUtils();
                                        }
                                        CarplayServer carplayServer7 = owner.carPlaySession;
                                        if (carplayServer7 != null) {
                                            carplayServer7.sendCommand(226, new String[]{thisL2.getDeviceName(), thisL2.getDeviceModel()}, new int[0]);
                                        }
                                        BluetoothUtils bluetoothUtils = owner.bluetoothHelper;
                                        if (bluetoothUtils != null) {
                                            String mac = thisL2.getSessionId();
                                            Set<BluetoothDevice> bondedDevs = bluetoothUtils.adapter.getBondedDevices();
                                            int size = bondedDevs.size();
                                            Logger.logError("HDL", "syncBluetoothInfo inner Bt ===>>> bondedDevs size: " + size);
                                            Iterable devices = bondedDevs;
                                            // Every bonded device is logged; commands are sent for
                                            // each device whose address equals the session id and
                                            // whose uuids pass hasCarlinkUuid, so more than one
                                            // match sends more than one sequence.
                                            for (Object element : devices) {
                                                BluetoothDevice device = (BluetoothDevice) element;
                                                Logger.logError("HDL", "connect carplay Service ==>>> mac: " + device.getAddress() + " -- " + mac + "  checkUuid(it.uuids): " + BluetoothUtils.hasCarlinkUuid(device.getUuids()));
                                                if (Intrinsics.areEqual(device.getAddress(), mac) && BluetoothUtils.hasCarlinkUuid(device.getUuids())) {
                                                    Logger.logError("BluetoothUtils", "=======>>> btConnected()");
                                                    // Sends "IB", then, when the device has uuids, "US",
                                                    // one "UU" command per uuid, and "UE"; for example,
                                                    // uuid 0000abcd-0000-1000-8000-00000000ef01 becomes
                                                    // "UU0000ABCD00001000800000000000EF01".
                                                    BluetoothUtils.sendCommand("IB");
                                                    ParcelUuid[] uuids = device.getUuids();
                                                    Intrinsics.checkNotNullExpressionValue(uuids, "uuids");
                                                    // The uuid array must be non-null or the check above
                                                    // throws; an empty array means only "IB" is sent for
                                                    // that device.
                                                    if (!(uuids.length == 0)) {
                                                        BluetoothUtils.sendCommand("US");
                                                        for (ParcelUuid uuid : uuids) {
                                                            Logger.logError("BluetoothUtils", "=======>>> uuid2Service()  uuid: " + uuid.getUuid());
                                                            String string = uuid.getUuid().toString();
                                                            Intrinsics.checkNotNullExpressionValue(string, "it.uuid.toString()");
                                                            String text = string.replace("-", "").toUpperCase();
                                                            Intrinsics.checkNotNullExpressionValue(text, "this as java.lang.String).toUpperCase()");
                                                            BluetoothUtils.sendCommand("UU".concat(text));
                                                        }
                                                        BluetoothUtils.sendCommand("UE");
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else if (CarLinkNmeaListener.getCarLink().getMode() == 3) {
                                owner.mainHandler.postDelayed(new ServiceTask(owner, 10), 20L);
                                break;
                            }
                        }
                    }
                    break;
                }
                case 7: {
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    // Audio focus is requested only while recording, and before the listener is
                    // set; setConnectionListener is called even when carPlaySession is null.
                    CarLink thisL3 = CarLink.me;
                    if (thisL3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    if (thisL3.isRecording()) {
                        CarplayServer localCarplaySession = owner.carPlaySession;
                        if (localCarplaySession != null) {
                            localCarplaySession.requestAudioFocus();
                        }
                    }
                    owner.setConnectionListener(owner.carPlaySession);
                    break;
                }
                case 8: {
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    // Passes 100 to checkDevice; this task does nothing else.
                    owner.checkDevice(100L);
                    break;
                }
                case 9: {
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    Logger.logError("HDL", "CP Wireless LinkStart  00 =======>>>>  handle.linkMode(1)");
                    CarLink carLink8 = CarLink.me;
                    if (carLink8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    // Switches to link mode 1: if the mode is already 1, command (2, 3) goes to
                    // the auto server first; the session then applies audio off with 1, and 1 is
                    // posted as the new link mode.
                    Integer value2 = carLink8.getAppModel().linkMode.getValue();
                    if (value2 != null && value2.intValue() == 1) {
                        KeepAliveConnection.dispatchCommand(owner.getAutoServer(), 2, 3, new int[0], null, 24);
                    }
                    CarplayServer carPlayServer = owner.carPlaySession;
                    if (carPlayServer != null) {
                        carPlayServer.applyAudioOff(1);
                    }
                    CarLink carLink9 = CarLink.me;
                    if (carLink9 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    // Tasks 5, 9 and 11 read this value back through getValue, so a later run sees
                    // mode 1 once the posted value is applied.
                    carLink9.getAppModel().linkMode.postValue(1);
                    Handler handler = owner.mainHandler;
                    Runnable runnable = owner.linkTimeoutTask;
                    // Removing before posting restarts the link timeout, so it counts
                    // timeoutMillis from this call rather than from an earlier post.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, owner.timeoutMillis);
                    break;
                }
                case 10: {
                    ArrayList arrayList = CarLinkService.wirelessCarApps;
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    // switchLaunchMode(2) is called only when wirelessHelper is set, while the
                    // self-launch depends only on wireless support, so either, both or neither may
                    // run.
                    if (owner.wirelessHelper != null) {
                        Logger.logError("Auto", "----------------act onBluetoothConnected");
                        AutoController.instance.switchLaunchMode(2);
                    }
                    if (AutoController.instance.isWirelessSupported()) {
                        owner.launchSelfIfNeeded(false);
                    }
                    break;
                }
                case 11: {
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    CarLink carLink10 = CarLink.me;
                    if (carLink10 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    // Mirror of task 9 for link mode 0: the same command is sent when the current
                    // mode is 1, audio off is applied with 0, 0 is posted as the link mode, and
                    // the timeout restarts.
                    Integer value3 = carLink10.getAppModel().linkMode.getValue();
                    if (value3 != null && value3.intValue() == 1) {
                        KeepAliveConnection.dispatchCommand(owner.getAutoServer(), 2, 3, new int[0], null, 24);
                    }
                    CarplayServer carPlayServer = owner.carPlaySession;
                    if (carPlayServer != null) {
                        carPlayServer.applyAudioOff(0);
                    }
                    CarLink carLink11 = CarLink.me;
                    if (carLink11 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    carLink11.getAppModel().linkMode.postValue(0);
                    Handler handler = owner.mainHandler;
                    Runnable runnable2 = owner.linkTimeoutTask;
                    // Removing before posting leaves a single pending timeout, counted from this
                    // call.
                    handler.removeCallbacks(runnable2);
                    handler.postDelayed(runnable2, owner.timeoutMillis);
                    Logger.logError("HDL", "LinkStart LinkManager ============>>> linkMode(0)!!");
                    break;
                }
                default: {
                    // Any id outside 0 to 11 lands here; with no session it does nothing.
                    CarLinkService owner = (CarLinkService) service;
                    Intrinsics.checkNotNullParameter(owner, "$it");
                    CarplayServer localCarPlayServer = owner.carPlaySession;
                    if (localCarPlayServer != null) {
                        localCarPlayServer.syncVoiceState();
                        break;
                    }
                    break;
                }
            }
        } catch (Throwable th3) {
            // sneakyThrow always throws, so the throw keyword here only satisfies Java's flow
            // rules and never throws a value of its own.
            throw sneakyThrow(th3);
        }
    }

    /**
     * Stores both arguments as given; a null service reaches the checkNotNullParameter call in
     * every branch and fails there when run executes.
     */
    public ServiceTask(CarLinkService carLinkService, int i) {
        this.taskId = i;
        this.service = carLinkService;
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails, and the caller receives the
        // original throwable object.
        throw (T) thrown;
    }
}
