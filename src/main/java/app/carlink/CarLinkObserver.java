/*
 * Routes observed values from the link service to actions chosen by the kind fixed at
 * construction. Kinds 0 to 9 and a default branch each cast the incoming value to Boolean or
 * Integer and react to one signal. They write sys.carlink system properties, send commands through
 * the service's carPlaySession or KeepAliveConnection, request or release audio focus, and post
 * delayed tasks on the service handlers. Several branches remove a runnable before posting it
 * again, so a burst of changes collapses into one run after the last delay. Decisions read global
 * link state from CarLink.me, so the outcome depends on that state when each value arrives.
 */
package app.carlink;

import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Size;

import androidx.lifecycle.Observer;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.ContextTask;
import com.valdetra.carlink.MainActivity;
import com.valdetra.carlink.auto.AutoFragment;

import app.audio.CarplayServer;
import app.auto.AutoController;
import app.auto.AutoView;
import app.ipc.KeepAliveConnection;
import app.util.Logger;

import java.util.ArrayList;

public final class CarLinkObserver implements Observer {
    /**
     * Selects the branch of onChanged. The value must have the type that branch casts to: Boolean
     * for 0 to 3, 6, 8, 9 and the default, and Integer for 4, 5 and 7. Any other type makes the
     * cast throw.
     */
    public final int kind;
    public final CarLinkService service;

    public CarLinkObserver(CarLinkService carLinkService, int i) {
        this.kind = i;
        this.service = carLinkService;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                Boolean isMediaPlaying = (Boolean) obj;
                ArrayList arrayList = CarLinkService.wirelessCarApps;
                StringBuilder sb = new StringBuilder("mediaPlaying ----------------->>");
                sb.append("CarLink.me.appId(): ");
                StringBuilder append = sb.append(CarLink.me.getServiceState()).append(" isMediaPlaying  : ").append(isMediaPlaying).append("  isUIShowing: ");
                append.append(CarLink.me.ready).append(' ');
                Logger.logError("HDL", sb.toString());
                String value = String.valueOf(isMediaPlaying.booleanValue());
                // Mirrors the flag as "true" or "false" in a system property on every change,
                // before the mode check.
                SystemProperties.set("sys.carlink.7731_cp_media", value);
                if (isMediaPlaying.booleanValue()) {
                    // Only in mode 5 does playback start also set the link type property to 1 and
                    // schedule the session start. A false value or another mode stops after the
                    // property write.
                    if (CarLink.me.getMode() == 5) {
                        String value2 = String.valueOf(1);
                        SystemProperties.set("sys.carlink.type", value2);
                        this.service.scheduleStartCarplay();
                    }
                }
                return;
            case 1:
                Boolean btOn = (Boolean) obj;
                ArrayList arrayList2 = CarLinkService.wirelessCarApps;
                StringBuilder append2 = new StringBuilder("handleBtOn ------------ bt: ").append(btOn).append(" CarLink.me.isPowerOn() : ");
                Logger.logError("HDL", append2.append(CarLink.me.isCarPlayActive()).toString());
                // A task is posted one second later only when the flag turns on while CarLink.me
                // reports the session active. A false value does nothing.
                if (btOn.booleanValue()) {
                    if (CarLink.me.isCarPlayActive()) {
                        this.service.mainHandler.postDelayed(new android.os.b_2(5), 1000L);
                    }
                }
                return;
            case 2:
                Boolean activated = (Boolean) obj;
                ArrayList arrayList3 = CarLinkService.wirelessCarApps;
                Logger.logError("HDL", "handleActivation -------- xxxxxxx  ---- activated: " + activated);
                boolean booleanValue = activated.booleanValue();
                CarLinkService carLinkService2 = this.service;
                Handler handler3 = carLinkService2.mainHandler;
                // On activation the link type property becomes 1 if the app is running, otherwise
                // 2 if it is connected. It is left unchanged if neither holds.
                if (booleanValue) {
                    if (CarLink.me.isAppRunning()) {
                        String value3 = String.valueOf(1);
                        SystemProperties.set("sys.carlink.type", value3);
                    } else if (CarLink.me.isAppConnected()) {
                        String value4 = String.valueOf(2);
                        SystemProperties.set("sys.carlink.type", value4);
                    }
                    // The one-second task is posted whether or not a type was written above.
                    if (CarLink.me.isConnected()) {
                        handler3.postDelayed(new android.os.b_2(3), 1000L);
                    }
                }
                // Deactivation tears down whichever session is active and returns before the mode
                // check below.
                if (!activated.booleanValue()) {
                    if (CarLink.me.isAppConnected()) {
                        AutoView callback = AutoController.instance.callback;
                        if (callback != null) {
                            ((MainActivity) callback).getAutoFragment().stopAuto();
                            // The reconnect is scheduled only when an activity callback exists to
                            // stop the fragment.
                            AutoController.instance.scheduleReconnect(10L);
                        }
                    } else if (CarLink.me.isAppRunning()) {
                        CarplayServer carplayServer = carLinkService2.carPlaySession;
                        if (carplayServer != null) {
                            CarplayServer.stopLink(carplayServer);
                        }
                    }
                    return;
                }
                // Only mode 3 outside a third-party link can post ServiceTask 8, 800 ms later.
                if (CarLink.me.getMode() == 3) {
                    if (!CarLink.me.isThirdPartyCarLink()) {
                        CarLink carLink14 = CarLink.me;
                        // Only schedule the task when the UI is ready or touch/navi is enabled
                        if (!carLink14.ready && !carLink14.isTouchEnabled()) {
                            if (!CarLink.me.isNaviEnabled()) {
                                return;
                            }
                        }
                        handler3.postDelayed(new ServiceTask(carLinkService2, 8), 800L);
                    }
                }
                return;
            case 3:
                Boolean night = (Boolean) obj;
                ArrayList arrayList4 = CarLinkService.wirelessCarApps;
                // A connected app takes the fragment route, which does not read the night value.
                // Only an app that is running but not connected gets the value, sent as command
                // 223 with 1 for night and 0 for day.
                if (CarLink.me.isAppConnected()) {
                    AutoFragment autoFragment = AutoController.instance.fragment;
                    if (autoFragment != null) {
                        autoFragment.updateDayNightMode2();
                    }
                    return;
                }
                if (!CarLink.me.isAppRunning()) {
                    return;
                }
                int nightMode = night.booleanValue() ? 1 : 0;
                Logger.logError("HDL", "CARPLAY_C2S_NIGHTMODE state: " + nightMode);
                CarplayServer carplayServer2 = this.service.carPlaySession;
                if (carplayServer2 != null) {
                    carplayServer2.sendCommand(223, null, new int[]{nightMode});
                }
                return;
            case 4:
                Integer state = (Integer) obj;
                ArrayList arrayList5 = CarLinkService.wirelessCarApps;
                StringBuilder sb2 = new StringBuilder("===================>>  phoneStateHandler ");
                sb2.append("CarLink.me.isCarplay():: ");
                StringBuilder append4 = sb2.append(CarLink.me.isAppRunning()).append(" LinkType: ");
                StringBuilder append5 = append4.append(CarLink.me.getState()).append("  LinkState: ");
                Logger.logError("HDL", append5.append(CarLink.me.getMode()).toString());
                // A null state passes all three tests, so it triggers the command like any state
                // other than 0, 1 or 6. For example, state 2 dispatches and state 6 does not.
                if (CarLink.me.isAppRunning()
                        && (state == null || state.intValue() != 0)
                        && (state == null || state.intValue() != 6)
                        && (state == null || state.intValue() != 1)) {
                    Logger.logError("HDL", "===================>>  C_LINK_CUT : ".concat("1"));
                    KeepAliveConnection.dispatchCommand(this.service.getAutoServer(), 2, 13, new int[]{1}, null, 24);
                }
                return;
            case 5:
                Integer it = (Integer) obj;
                ArrayList arrayList6 = CarLinkService.wirelessCarApps;
                CarLinkService carLinkService4 = this.service;
                // Negative values and a zero width or height skip the reinit. Otherwise the
                // pending reinitTask is replaced, so repeated values run it once, 2000 ms after
                // the latest.
                if (it.intValue() >= 0) {
                    Logger.logError("HDL", "=================>>>initRunner  " + carLinkService4.carPlayWidth + " " + carLinkService4.carPlayHeight + " ");
                    if (carLinkService4.carPlayWidth == 0 || carLinkService4.carPlayHeight == 0) {
                        return;
                    }
                    Handler handler4 = carLinkService4.getHandler();
                    ContextTask reinitTask = carLinkService4.reinitTask;
                    handler4.removeCallbacks(reinitTask);
                    carLinkService4.getHandler().postDelayed(reinitTask, 2000L);
                }
                return;
            case 6:
                Boolean iPhoneOnline = (Boolean) obj;
                ArrayList arrayList7 = CarLinkService.wirelessCarApps;
                // The online flag itself is ignored. Any change reschedules usbHandler 200 ms out
                // and drops an earlier pending run.
                Handler handler5 = this.service.mainHandler;
                CarPlayStateNotifier carPlayStateNotifier = this.service.usbHandler;
                handler5.removeCallbacks(carPlayStateNotifier);
                handler5.postDelayed(carPlayStateNotifier, 200L);
                return;
            case 7:
                Integer state2 = (Integer) obj;
                ArrayList arrayList8 = CarLinkService.wirelessCarApps;
                CarLinkService carLinkService7 = this.service;
                Handler handler6 = carLinkService7.mainHandler;
                ServiceTask serviceTask2 = carLinkService7.screenUpdater;
                // Every state, including null, reschedules screenUpdater 200 ms out before the
                // timeout handling below.
                handler6.removeCallbacks(serviceTask2);
                handler6.postDelayed(serviceTask2, 200L);
                // State 254 keeps the linkTimeoutTask callback pending. Any other state, including
                // null, cancels it, and only 5 reports the link as connected.
                if (state2 == null || state2.intValue() != 254) {
                    Logger.logError("HDL", "=== > link Handler ============>>> H.removeCallbacks(carplayConnTimeout)");
                    handler6.removeCallbacks(carLinkService7.linkTimeoutTask);
                    if (state2 != null && state2.intValue() == 5) {
                        carLinkService7.scheduleStartCarplay();
                    }
                }
                // A pending size is applied only on state 3 and cleared afterwards, so it is used
                // once. The last argument is 1 with the display on and 0 with it off.
                if (state2 == null || state2.intValue() != 3 || carLinkService7.pendingSize == null) {
                    return;
                }
                Size size = carLinkService7.pendingSize;
                int width = size.getWidth();
                Size size2 = carLinkService7.pendingSize;
                int height = size2.getHeight();
                carLinkService7.reinitCarplay(width, height, 1 ^ (CarLink.me.isDisplayOff() ? 1 : 0));
                carLinkService7.pendingSize = null;
                return;
            case 8:
                Boolean voice = (Boolean) obj;
                ArrayList arrayList9 = CarLinkService.wirelessCarApps;
                CarLinkService carLinkService8 = this.service;
                if (voice.booleanValue()) {
                    CarplayServer carplayServer3 = carLinkService8.carPlaySession;
                    // A voice focus request is made only when a session exists, its stored focus
                    // type is not 2 and the link state is 1. The result is stored so later true
                    // values compare against it; it is -1 when there is no service or
                    // AudioManager.
                    if (carplayServer3 != null && carplayServer3.voiceFocusType != 2) {
                        if (CarLink.me.getState() == 1) {
                            CarLinkService linkService = CarLink.me.getService();
                            AudioManager audioManager;
                            int requestAudioFocus;
                            if (linkService != null && (audioManager = linkService.audioManager) != null) {
                                requestAudioFocus = audioManager.requestAudioFocus(carplayServer3.voiceFocusListener, 0, 2);
                            } else {
                                requestAudioFocus = -1;
                            }
                            carplayServer3.voiceFocusType = requestAudioFocus;
                            StringBuilder append6 = new StringBuilder("===========================>>>>  requestVoiceFocus  type:: ");
                            Logger.logError("HDL", append6.append(CarLink.me.getState()).append("  ").append(requestAudioFocus).toString());
                        }
                    }
                } else {
                    CarplayServer carplayServer4 = carLinkService8.carPlaySession;
                    if (carplayServer4 != null) {
                        carplayServer4.releaseVoiceFocus();
                    }
                }
                // This runs after both branches above: a true value while the UI is not ready also
                // calls launchSelfIfNeeded(true).
                if (!CarLink.me.ready && voice.booleanValue()) {
                    carLinkService8.launchSelfIfNeeded(true);
                }
                // When codec mixing is not allowed, the flag is forwarded over the keep-alive
                // connection as command 156 with 1 or 0.
                if (!CarLink.isCodecMixAllowed()) {
                    KeepAliveConnection.dispatchCommand(carLinkService8.getAutoServer(), 0, 156, new int[]{voice.booleanValue() ? 1 : 0}, null, 24);
                }
                return;
            case 9:
                Boolean calling = (Boolean) obj;
                ArrayList arrayList10 = CarLinkService.wirelessCarApps;
                CarLinkService carLinkService9 = this.service;
                // The flag goes out as command 159 before any early return, so while mixing is
                // disallowed it is sent for every value.
                if (!CarLink.isCodecMixAllowed()) {
                    KeepAliveConnection keepAliveConnection = carLinkService9.getAutoServer();
                    int[] values = new int[1];
                    values[0] = calling.booleanValue() ? 1 : 0;
                    KeepAliveConnection.dispatchCommand(keepAliveConnection, 0, 159, values, null, 24);
                }
                // A true value with the UI not ready calls launchSelfIfNeeded(true) and stops. A
                // true value with the UI ready does nothing more. A false value with the UI not
                // ready calls setCalling(true).
                if (calling.booleanValue()) {
                    if (!CarLink.me.ready) {
                        carLinkService9.launchSelfIfNeeded(true);
                        return;
                    }
                }
                if (calling.booleanValue()) {
                    return;
                }
                if (!CarLink.me.ready) {
                    carLinkService9.setCalling(true);
                }
                return;
            default:
                // Reached for every kind not listed above. It handles the navigation flag like
                // case 8 but uses navFocusType, stream type 1 and duration hint 3, and it skips
                // the request when the stored type is 3.
                Boolean navi = (Boolean) obj;
                ArrayList arrayList11 = CarLinkService.wirelessCarApps;
                CarLinkService carLinkService10 = this.service;
                if (navi.booleanValue()) {
                    CarplayServer carplayServer6 = carLinkService10.carPlaySession;
                    if (carplayServer6 != null && carplayServer6.navFocusType != 3) {
                        if (CarLink.me.getState() == 1) {
                            CarLinkService naviLinkService = CarLink.me.getService();
                            AudioManager naviAudioManager;
                            int naviFocusResult;
                            if (naviLinkService != null && (naviAudioManager = naviLinkService.audioManager) != null) {
                                naviFocusResult = naviAudioManager.requestAudioFocus(carplayServer6.navFocusListener, 1, 3);
                            } else {
                                naviFocusResult = -1;
                            }
                            carplayServer6.navFocusType = naviFocusResult;
                            StringBuilder append7 = new StringBuilder("===========================>>>>  requestNaviFocus  type:: ");
                            Logger.logError("HDL", append7.append(CarLink.me.getState()).append("  ").append(naviFocusResult).toString());
                        }
                    }
                } else {
                    CarplayServer carplayServer7 = carLinkService10.carPlaySession;
                    if (carplayServer7 != null) {
                        carplayServer7.releaseNaviFocus();
                    }
                }
                Handler handler7 = carLinkService10.getHandler();
                ContextTask carPlayRunnerTask = carLinkService10.carPlayRunnerTask;
                handler7.removeCallbacks(carPlayRunnerTask);
                // The runner task is replaced on every change. It runs at once when navigation
                // turns on and after 3000 ms when it turns off, so a quick off-then-on cancels the
                // delayed run.
                carLinkService10.getHandler().postDelayed(carPlayRunnerTask, navi.booleanValue() ? 0L : 3000L);
                return;
        }
    }
}
