/*
 * Handles link events delivered through LinkListener.onLinkInfo, choosing the reaction first by
 * this handler's kind and then by each LinkInfo's stateType and value. The action events drive
 * shared state in the service: its link timeout callback, the Bluetooth helper's read thread, the
 * Wi-Fi access point and app-id requests. Car state is published through CarLink.me.appModel. The
 * other kind rate-limits a CarPlay step with the session's lastStopTime, then either posts a
 * ServiceTask on the service handler or dispatches a new LinkInfo through the base listener. The
 * handler keeps no state of its own beyond its two constructor fields.
 */
package app.carlink

import android.accessibilityservice.a_2
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.util.Log
import app.bluetooth.BluetoothSocketThread
import app.bluetooth.BluetoothUtils
import app.bluetooth.WifiApController
import app.reflect.ReflectionHelper
import app.ipc.KeepAliveConnection
import app.link.LinkInfo
import app.link.LinkListener
import app.util.Logger
import com.valdetra.carlink.CarLink
import com.valdetra.carlink.CarLinkService
import com.valdetra.carlink.base.EventManager

/**
 * kind 0 handles a link's stateType 0 events (the value becomes the state the screens show)
 * and stateType 4 action events. Any other kind reacts only to stateType 7 with value 1
 * on linkType 1.
 */
class LinkEventHandler(
    private val service: CarLinkService, private val kind: Int
) : LinkListener {
    override fun onLinkInfo(info: LinkInfo) {
        val stateType = info.stateType
        val value = info.value
        when (kind) {
            0 -> {
                Logger.logError("HDL", "MainActivity handleLinkState  state: $value  state.type : $stateType ")
                when (stateType) {
                    // Only linkType 1 or 2 updates carState; a stateType 0 event on any other link
                    // type is ignored.
                    0 -> if (info.linkType == 1 || info.linkType == 2) CarLink.me.appModel.carState.postValue(value)
                    4 -> when (value) {
                        10 -> KeepAliveConnection.dispatchCommand(
                            service.autoServer,
                            0,
                            133,
                            intArrayOf(3),
                            null,
                            24
                        )
                        11 -> {
                            // The pending link timeout is cancelled before the Bluetooth read
                            // thread is replaced.
                            service.mainHandler.removeCallbacks(service.linkTimeoutTask)
                            val link = CarLink.me
                            // With no bluetoothHelper nothing more happens here, but the timeout
                            // callback has already been removed above.
                            service.bluetoothHelper?.let { helper ->
                                val sid = link.sessionId
                                val bondedDevices = helper.adapter.bondedDevices
                                var target: BluetoothDevice? = null
                                val iterator = bondedDevices.iterator()
                                // There is no break, so the last bonded device whose address
                                // equals sessionId and that has the Carlink UUID wins. If no
                                // device matches, the current read thread is left as it is.
                                while (iterator.hasNext()) {
                                    val device = iterator.next()
                                    if (device.address == sid && BluetoothUtils.hasCarlinkUuid(device.uuids)) {
                                        target = device
                                    }
                                }
                                if (target == null) return@let
                                // A task built from the old thread and its owner is posted to that
                                // thread's own handler, so it runs on that thread. The reference
                                // is cleared before the replacement is assigned.
                                helper.readThread?.let { thread ->
                                    thread.handler.post(a_2(thread, thread.owner, 8))
                                }
                                helper.readThread = null
                                // The new thread gets the helper's workHandler. It is stored in
                                // helper.readThread before start(), so readThread already points
                                // at it once it runs.
                                val newThread = BluetoothSocketThread(
                                    helper, target, helper.workHandler
                                )
                                helper.readThread = newThread
                                newThread.start()
                            }
                        }
                        // Value 12 performs the same teardown as 11 but creates no replacement,
                        // which leaves readThread null.
                        12 -> {
                            service.mainHandler.removeCallbacks(service.linkTimeoutTask)
                            service.bluetoothHelper?.let { helper ->
                                helper.readThread?.let { thread ->
                                    thread.handler.post(a_2(thread, thread.owner, 8))
                                }
                                helper.readThread = null
                            }
                        }
                        14 -> {
                            service.mainHandler.removeCallbacks(service.linkTimeoutTask)
                            service.handleBtConnectionCut(true)
                        }
                        15 -> {
                            val carLink = CarLink.me
                            // App id 10 is requested only when the app is running, ready and
                            // recording and serviceState is not already 10. Because ready must
                            // hold to get here, the flag passed is always true. The 100 ms post
                            // below happens whether or not the request was made.
                            if (carLink.isAppRunning && carLink.ready && CarLink.me.isRecording && CarLink.me.serviceState != 10) {
                                service.requestAppId(10, carLink.ready)
                            }
                            service.mainHandler.postDelayed(android.os.b_2(6), 100L)
                        }
                        16 -> {
                            Logger.logError("HDL", "----- ActionEvent.ACTION_WIFI_AP_OPEN")
                            val bandHz = WifiApController.bandList
                            val controller = CarLinkNmeaListener.getLinkManager(service)
                            // usePlatform is false when isPlatform890A holds and null otherwise,
                            // and is passed as the first argument to setApEnabled.
                            var usePlatform = if (CarLink.me.isPlatform890A) false else null
                            val wifiMgr = controller.wifiManager
                            Log.e("HDL", "openAp ---->   wifiManager : $wifiMgr")
                            // If the AP is already on, nothing changes. Otherwise the current AP
                            // configuration is read from WifiManager.getWifiApConfiguration by
                            // reflection and stored in controller.apConfig before the AP is
                            // enabled.
                            if (!controller.isApEnabled()) {
                                controller.apConfig = ReflectionHelper.invokeMethod(
                                    WifiManager::class.java.name,
                                    wifiMgr,
                                    "getWifiApConfiguration",
                                    null
                                ) as WifiConfiguration?
                                controller.setApEnabled(usePlatform, null)
                            }
                        }
                        17 -> {
                            Logger.logError("HDL", "----- ActionEvent.ACTION_WIFI_AP_CLOSE")
                            val bandHz = WifiApController.bandList
                            val controller = CarLinkNmeaListener.getLinkManager(service)
                            val wifiMgr = controller.wifiManager
                            Log.e("HDL", "====================>>>> AP stopTethering  2222")
                            try {
                                // getDeclaredMethod looks only at methods declared by the runtime
                                // class of wifiMgr. When stopSoftAp is not found there,
                                // ConnectivityManager.stopTethering(int) is invoked with 0
                                // instead. Other failures from stopSoftAp are logged, and an AP
                                // that is already off is left alone.
                                if (controller.isApEnabled()) {
                                    try {
                                        val stopMethod =
                                            wifiMgr.javaClass.getDeclaredMethod("stopSoftAp")
                                        stopMethod.invoke(wifiMgr)
                                    } catch (e: NoSuchMethodException) {
                                        // Older platforms: fall back to stopping tethering
                                        try {
                                            val connMgr = controller.context.getSystemService(
                                                Context.CONNECTIVITY_SERVICE
                                            ) as ConnectivityManager
                                            val method = connMgr.javaClass.getDeclaredMethod(
                                                "stopTethering", Integer.TYPE
                                            )
                                            method.invoke(connMgr, 0)
                                        } catch (x: Exception) {
                                            Log.e("HDL", "Failed to disable AP mode 2222 ", x)
                                        }
                                    } catch (e: Exception) {
                                        Log.e("HDL", "Failed to stopSoftAp 2222 ", e)
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
            else -> {
                // This branch goes on only for stateType 7 with value 1 on linkType 1; every other
                // event returns at once.
                if (stateType != 7 || value != 1 || info.linkType != 1) return
                val linkState = CarLink.me
                // The gate passes either for a link that is not third-party and has touch enabled,
                // or for any link once ready is set.
                if ((!linkState.isThirdPartyCarLink && linkState.isTouchEnabled) || linkState.ready) {
                    val session = service.carPlaySession
                    // Allow at most one attempt every 9 seconds
                    val canExit = session?.let { s ->
                        val now = SystemClock.elapsedRealtime()
                        // Example: with lastStopTime 1000 and now 9500, the gap is 8500, below
                        // 9000, so the result is false and lastStopTime stays. At now 10000 the
                        // result is true and lastStopTime moves to 10000. With no carPlaySession,
                        // canExit is false.
                        if (now - s.lastStopTime >= 9000L) {
                            s.lastStopTime = now
                            true
                        } else {
                            false
                        }
                    } ?: false
                    // The timestamp is updated before the mode check, so an event arriving while
                    // mode is not 3 still starts a new 9-second window.
                    if (canExit && CarLink.me.mode == 3) {
                        val cpActive = CarLink.isCarplayEnabled
                        val sessionResult =
                            service.carPlaySession?.sendCommandForResult(227, 0) ?: 129
                        // With no session the result defaults to 129, and results below 128 are
                        // mapped to 129. So 0 to 127 and 129 pass, while 128 and anything above
                        // 129 take the else branch. Example: a result of 5 becomes 129 and passes
                        // when CarPlay is enabled.
                        if (cpActive && (if (sessionResult >= 128) sessionResult else 129) == 129) {
                            if (CarLink.isCodecMixAllowed) {
                                service.requestAppId(10, true)
                            }
                            // When both CarPlay dimensions are positive, the self-launch and the
                            // 800 ms delay happen only if persist.carlink.cp_link.enter_ui is
                            // true; otherwise there is no launch and no delay. A non-Boolean
                            // property result counts as false. Without a valid size, the app is
                            // always launched and the wait is 800 ms.
                            val delay = if (service.carPlayHeight > 0 && service.carPlayWidth > 0) {
                                val prop = ReflectionHelper.invokeMethod(
                                    "android.os.SystemProperties",
                                    null,
                                    "getBoolean",
                                    arrayOf(String::class.java, Boolean::class.java),
                                    "persist.carlink.cp_link.enter_ui",
                                    false
                                ) as? Boolean
                                if (prop == true) {
                                    service.launchSelfIfNeeded(false)
                                    800L
                                } else {
                                    0L
                                }
                            } else {
                                service.launchSelfIfNeeded(false)
                                800L
                            }
                            // This task goes to service.handler, not mainHandler, after the delay
                            // chosen above.
                            service.handler.postDelayed(ServiceTask(service, 11), delay)
                        } else {
                            val em = EventManager.manager
                            val listener = CarLinkNmeaListener.getBaseInstance()
                            // When CarPlay is off or the session result is rejected, a fresh
                            // LinkInfo is dispatched through the base listener instead of
                            // scheduling the task.
                            listener.dispatch(LinkInfo(1, 0, 9))
                        }
                    }
                }
            }
        }
    }
}
