/*
 * Runs as a lifecycle-aware Android service that links a system-side control connection
 * (autoServer) to the app's shared model and a projection session (carPlaySession). onCreate
 * registers the USB and package-killed receivers, reuses or creates a KeepAliveConnection from
 * ModuleRegistry, and wires LiveData observers and EventManager listeners. When EventBus reports a
 * successful connection, onConnected subscribes to three lists of update codes. onHandle then
 * decodes each UpdateMessage on the main thread, posts values into CarLink.me.appModel, maps key
 * codes for the media controller, and schedules ServiceTask jobs on the main or worker handler.
 * Bluetooth device records live in mDevices behind the service's lock, and onDestroy undoes the
 * registrations and quits the worker looper.
 */
package com.valdetra.carlink

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.SystemProperties
import android.util.Log
import android.util.Size
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.MutableLiveData
import app.audio.CarplayServer
import app.audio.VideoReceiver
import app.auto.AutoController
import app.bluetooth.BluetoothUtils
import app.carlink.CarLinkObserver
import app.carlink.CarPlayLauncher
import app.carlink.CarPlayStateNotifier
import app.carlink.LinkEventHandler
import app.carlink.LinkTypeObserver
import app.carlink.NmeaForwarder
import app.carlink.PowerStateObserver
import app.carlink.ServiceBinder
import app.carlink.ServiceHolder
import app.carlink.ServiceTask
import app.carlink.WifiApEventAdapter
import app.carlink.WirelessHelper
import app.ipc.ConnectionEvent
import app.ipc.KeepAliveConnection
import app.ipc.ModuleRegistry
import app.ipc.UpdateMessage
import app.link.ConnectionListener
import app.link.LinkInfo
import app.link.MediaKeyDispatcher
import app.reflect.ReflectionHelper
import common.ModelUtils
import app.util.Logger
import com.valdetra.carlink.base.EventManager
import com.valdetra.carlink.utils.SlaveDevice
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CarLinkService : LifecycleService() {
    @JvmField
    var receiverRegistered: Boolean = false
    @JvmField
    var btConnected: Boolean = false

    @JvmField
    var currentAppId: Int? = null
    /**
     * Id still awaited after requestAppId(..., restore = true). While reports differ from it,
     * onHandle reposts ServiceTask(this, 1) after 200 ms. A matching report clears it and commits
     * currentAppId.
     */
    var requestAppId: Int? = null

    /**
     * Created in onCreate. It receives translated key codes from module 0 codes 133 and 60, and
     * setConnectionListener sets its next listener.
     */
    lateinit var controller: MediaKeyDispatcher
    /**
     * Assigned in onCreate before any command is sent. Being lateinit, any access before onCreate
     * throws.
     */
    lateinit var autoServer: KeepAliveConnection

    @JvmField
    var carPlayState: Boolean = false
    /**
     * Only updateSlaveDevice mutates this list here, under synchronized(this). Observers receive
     * ArrayList copies, which share the same SlaveDevice objects.
     */
    val mDevices: MutableList<SlaveDevice> by lazy { ArrayList<SlaveDevice>() }
    @JvmField
    var lastPhoneState: Int = 0

    @JvmField
    var pendingSize: Size? = null
    @JvmField
    var carPlayWidth: Int = 0
    @JvmField
    var carPlayHeight: Int = 0
    @JvmField
    var videoReceiver: VideoReceiver? = null
    @JvmField
    var carPlaySession: CarplayServer? = null
    @JvmField
    var audioManager: AudioManager? = null
    @JvmField
    var bluetoothHelper: BluetoothUtils? = null
    @JvmField
    var wirelessHelper: WirelessHelper? = null

    @JvmField
    @Volatile
    var statusCode: Int = 0
    @JvmField
    var skipDelayedCheck: Boolean = true


    @JvmField
    val placeholderAddress = "0"

    @JvmField
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    @JvmField
    val workerHandlerName = "com.fyt.systemui.remove"
    /**
     * The first access starts a dedicated HandlerThread, and onCreate accesses it at once.
     * onDestroy quits its looper, after which posts are dropped.
     */
    val handler: Handler by lazy {
        val thread = HandlerThread("Carlink-Service")
        thread.start()
        Handler(thread.looper)
    }
    @JvmField
    val timeoutMillis = 15000L

    val locationManager: LocationManager by lazy {
        getSystemService(LOCATION_SERVICE) as LocationManager
    }

    @JvmField
    val carPlayListener = NmeaForwarder(this)
    @JvmField
    val wifiListener = NmeaForwarder(this)
    @JvmField
    val wifiApCallback = WifiApEventAdapter(this)
    /**
     * The integer passed to CarLinkObserver, ServiceTask and ContextTask gives each instance its
     * own role. removeCallbacks cancels only the exact instance posted, so tasks created inline
     * with new ServiceTask(...) cannot be cancelled later.
     */
    @JvmField
    val sessionObserver = CarLinkObserver(this, 6)
    @JvmField
    val linkTimeoutTask = android.os.b_2(2)
    @JvmField
    val screenUpdater = ServiceTask(this, 5)
    @JvmField
    val videoStateObserver = CarLinkObserver(this, 7)
    @JvmField
    val projectingObserver = CarLinkObserver(this, 8)
    @JvmField
    val linkedObserver = CarLinkObserver(this, 9)
    @JvmField
    val audioActiveObserver = CarLinkObserver(this, 10)
    @JvmField
    val carPlayRunnerTask = ContextTask(this, 1)
    /**
     * A single shared instance, so every scheduling path can remove it before postDelayed. This
     * leaves at most one pending run on mainHandler.
     */
    @JvmField
    val delayedCheckTask = ServiceTask(this, 6)
    val wirelessLink: WirelessApHandler by lazy {
        WirelessApHandler(this@CarLinkService)
    }
    /**
     * Installed in onCreate as EventManager's single listener, replacing any earlier one.
     */
    val carplayBluetoothMsg: ServiceHolder by lazy {
        ServiceHolder(this@CarLinkService)
    }
    @JvmField
    val wirelessScanListener = LinkEventHandler(this, 0)
    @JvmField
    val linkStatusObserver = CarLinkObserver(this, 0)
    @JvmField
    val btStateListener = LinkTypeObserver(this)
    @JvmField
    val appStateListener = LinkEventHandler(this, 1)
    @JvmField
    val btPowerObserver = CarLinkObserver(this, 1)
    @JvmField
    val volumeObserver = CarLinkObserver(this, 2)
    @JvmField
    val screenOnObserver = PowerStateObserver(0)
    @JvmField
    val mcuObserver = PowerStateObserver(1)
    @JvmField
    val nightModeObserver = CarLinkObserver(this, 3)
    @JvmField
    val callStateObserver = CarLinkObserver(this, 4)
    @JvmField
    val driveSideObserver = CarLinkObserver(this, 5)
    @JvmField
    val reinitTask = ContextTask(this, 0)
    /**
     * Posted to the worker handler by module 0 code 138 for listed foreground packages. It is
     * cancelled whenever code 0 or 138 arrives.
     */
    @JvmField
    val exitTask = ServiceTask(this, 3)
    /**
     * WirelessConfigCallback posts this on mainHandler 800 ms after sending access point settings.
     */
    @JvmField
    val wirelessCheckTask = ServiceTask(this, 4)
    @JvmField
    val carPlayRetryTask = ContextTask(this, 2)
    @JvmField
    val usbHandler = CarPlayStateNotifier(this)

    @JvmField
    val killedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.logError("HDL", StringBuilder().apply {
                append("===================>>  killedReceiver  intent: ")
                append(intent?.action)
            }.toString())
            if (intent == null) {
                return
            }
            val extras = intent.extras
            if (extras == null) {
                return
            }
            if (packageName == extras.getString("pkg")) {
                if (CarLink.me.isAppRunning) {
                    handleBtConnectionCut(false)
                }
                resetCarLinkState()
                try {
                    Thread.sleep(100L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                try {
                    val keepAliveConnection: KeepAliveConnection = autoServer
                    // The flag lives on the class, so it is cleared for every KeepAliveConnection,
                    // before the unbind.
                    KeepAliveConnection.keepAlive = false
                    if (keepAliveConnection.connected) {
                        keepAliveConnection.context.unbindService(keepAliveConnection)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Calling super lets LifecycleService dispatch its start event. A new ServiceBinder is
     * returned for each bind.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return ServiceBinder(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only mode 3 rebuilds on a configuration change. The size comes from
        // ModelUtils.getIntProperty, given the display pixel sizes and the sys.carlink.size.*
        // keys. The third argument is 1 while the display is on, which reaches CarPlayLauncher as
        // 1.
        if (carLink.mode == 3) {
            val displayMetrics = resources.displayMetrics
            reinitCarplay(
                ModelUtils.getIntProperty(displayMetrics.widthPixels, "sys.carlink.size.width"),
                ModelUtils.getIntProperty(displayMetrics.heightPixels, "sys.carlink.size.height"),
                if (!carLink.isDisplayOff) 1 else 0
            )
        }
    }

    /**
     * Runs on an EventBus background thread. Only a successful "conn" event subscribes modules 0,
     * 2 and 7. The three id lists match the codes onHandle handles for those modules; a failed
     * event subscribes nothing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onConnected(connectionEvent: ConnectionEvent) {
        if ("conn" == connectionEvent.type && connectionEvent.success) {
            autoServer.observe(0, *startupIdsPrimary)
            autoServer.observe(2, *startupIdsSecondary)
            autoServer.observe(7, *startupIdsTertiary)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // postValue is asynchronous, so observers see this service only once the main loop runs.
        CarLink.me.appModel.carLinkService.postValue(this)
        // This registers onConnected and onHandle as subscribers; onDestroy unregisters them.
        EventBus.getDefault().register(this)
        val displayMetrics = resources.displayMetrics
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        val usbScanner = UsbScanner.instance
        val intentFilter = IntentFilter()
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
        intentFilter.addAction("com.google.android.projection.sink.transport.usb.ACTION_USB_DEVICE_PERMISSION")
        // The scanner is a shared instance registered on its own context. Its registered flag
        // stops a second registration when the service is created again, and onDestroy clears it.
        if (!usbScanner.registered) {
            usbScanner.context.registerReceiver(usbScanner, intentFilter)
            usbScanner.registered = true
        }
        controller = MediaKeyDispatcher()
        Logger.logError("HDL", "CarLink Start!!")
        val registry = ModuleRegistry.registry
        // A connection cached under this package#component key is reused, so a new service
        // instance does not open a second one. A new connection is stored for later instances.
        var server = registry["com.valdetra.ms#com.valdetra.ms.toolkit"] as KeepAliveConnection?
        if (server == null) {
            server = KeepAliveConnection(this, "com.valdetra.ms.toolkit", "com.valdetra.ms")
            registry["com.valdetra.ms#com.valdetra.ms.toolkit"] = server
        }
        autoServer = server
        val locale: Locale = resources.configuration.locale
        if (!receiverRegistered) {
            val killedFilter = IntentFilter(workerHandlerName)
            registerReceiver(killedReceiver, killedFilter)
            receiverRegistered = true
        }
        // First work item for the worker thread.
        handler.post(ServiceTask(this, 0))

        EventManager.manager.addListener(7, appStateListener)
        CarLink.me.appModel.linkType.observe(this, btStateListener)
        // Only a nonzero size that differs from the stored one is kept and attaches
        // driveSideObserver to leftHandDrive.
        setCarPlaySize(
            ModelUtils.getIntProperty(displayMetrics.widthPixels, "sys.carlink.size.width"),
            ModelUtils.getIntProperty(displayMetrics.heightPixels, "sys.carlink.size.height")
        )
        CarLink.me.appModel.musicPlaying.observe(this, linkStatusObserver)
        CarLink.me.appModel.linkState.observe(this, videoStateObserver)
        // Every modeIndex value is forwarded as module 0 command 170 while the service lifecycle
        // is started. This includes the 0 that resetCarLinkState posts.
        CarLink.me.appModel.modeIndex.observe(this) {
            autoServer.sendCommand(0, 170, intArrayOf(it), null, null)
        }
        CarLink.me.appModel.linkActive.observe(this, linkedObserver)
        CarLink.me.appModel.audioActive.observe(this, audioActiveObserver)
        CarLink.me.appModel.projecting.observe(this, projectingObserver)
        CarLink.me.appModel.btPowerOn.observe(this, btPowerObserver)
        EventManager.manager.addListener(3, wirelessLink)
        EventManager.manager.addListener(0, wirelessScanListener)
        EventManager.manager.addListener(4, wirelessScanListener)
        // Assignment, not addition: this replaces whatever single listener EventManager held.
        EventManager.manager.listener = carplayBluetoothMsg
        CarLink.me.appModel.displayActive.observe(this, volumeObserver)
        CarLink.me.appModel.mcuOn.observe(this, mcuObserver)
        CarLink.me.appModel.screenOn.observe(this, screenOnObserver)
        CarLink.me.appModel.nightMode.observe(this, nightModeObserver)
        CarLink.me.appModel.callState.observe(this, callStateObserver)
        carLink.appModel.phoneConnected.observe(this, sessionObserver)
    }

    /**
     * Order: USB receiver, then command 220 to any session, killedReceiver, EventBus, and finally
     * the worker looper. quitSafely lets messages already due run but discards delayed ones.
     */
    override fun onDestroy() {
        val usbScanner = UsbScanner.instance
        if (usbScanner.registered) {
            usbScanner.context.unregisterReceiver(usbScanner)
            usbScanner.registered = false
        }

        carPlaySession?.sendCommand(220, null, intArrayOf())
        if (receiverRegistered) {
            unregisterReceiver(killedReceiver)
        }
        receiverRegistered = false
        EventBus.getDefault().unregister(this)
        handler.looper.quitSafely()
        super.onDestroy()
    }

    /**
     * Dispatches on module, then on updateCode. It runs on the main thread, so the setValue calls
     * below are legal. Most branches need a non-empty ints or strs, and many post only when the
     * value differs from the current model state, which avoids redundant observer callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandle(updateMessage: UpdateMessage) {
        val strs = updateMessage.strs
        val module = updateMessage.module
        val updateCode = updateMessage.updateCode
        val ints = updateMessage.ints
        when (module) {
            0 -> {
                when (updateCode) {
                    // App-id report, handled in three cases. An unmet pending request reposts
                    // ServiceTask 1 after 200 ms. A matching report completes it. With no request,
                    // a new id becomes current. Example: requestAppId 10, report 4 → retry; report
                    // 10 → requestAppId null and currentAppId 10.
                    0 -> if (ints != null && ints.size > 0) {
                        val i = ints[0]
                        Logger.logError(
                            "HDL",
                            "===================>>  APPID: " + currentAppId + "  request: " + requestAppId + "  id: " + i
                        )
                        if (requestAppId != null && requestAppId != i) {
                            handler.postDelayed(ServiceTask(this, 1), 200L)
                            Logger.logError("HDL", "===================>>  request appid: $requestAppId")
                        } else if (requestAppId != null && requestAppId == i) {
                            Logger.logError(
                                "HDL",
                                "===================>>  request appid: " + requestAppId + " finish!!"
                            )
                            requestAppId = null
                            currentAppId = i
                            handler.removeCallbacks(exitTask)
                        } else if (requestAppId == null && (currentAppId == null || i != currentAppId)) {
                            Logger.logError(
                                "HDL",
                                "===================>>  exit appid: $currentAppId " + CarLink.me.started
                            )
                            currentAppId = i
                            handler.removeCallbacks(exitTask)
                            // Ids 8 and 9 stop here while the link has not started, unless the
                            // platform is target or special.
                            if (!CarLink.me.started && !isTargetPlatform() &&
                                !CarLink.isSpecialPlatform && (i == 9 || i == 8)
                            ) {
                                return
                            }
                            // Any id other than 10, while the link app runs and wireless is not
                            // ready, tells the session music is not playing.
                            if (i != 10 && CarLink.me.isAppRunning && CarLink.isCarplayEnabled &&
                                !CarLink.me.isWifiReady
                            ) {
                                val service = CarLink.me.service
                                service?.carPlaySession?.setMusicPlaying(false)
                            }
                            // Sends key 127 through AutoController, and for ids 4 and 5 also drops
                            // phone audio focus. This is skipped while statusCode is 3 or 4.
                            if (i != 10 && CarLink.me.isAppConnected && CarLink.me.statusCode != 3 &&
                                CarLink.me.statusCode != 4 && CarLink.me.statusCode != 4
                            ) {
                                val autoController: AutoController = AutoController.instance
                                autoController.sendKey(127)
                                if (i == 4 || i == 5) {
                                    autoController.disablePhoneAudioFocus()
                                }
                            }
                            return
                        }
                    }

                    1 -> if (ints != null && ints.size > 0) {
                        // Compared with isCarPlayActive. A change clears lastPhoneState before
                        // posting.
                        val mcuOn = ints[0] == 1
                        val last = CarLink.me.isCarPlayActive
                        Logger.logError("Usb", "============>> MCUON " + last + "   to State : " + mcuOn)
                        if (last != mcuOn) {
                            lastPhoneState = 0
                            CarLink.me.appModel.mcuOn.postValue(mcuOn)
                        }
                    }

                    // A null current linkEnabled counts as false, so a first report of 0 posts
                    // nothing.
                    50 -> if (ints != null && ints.size > 0) {
                        val enabled = ints[0] == 1
                        if ((CarLink.me.appModel.linkEnabled.value == true) != enabled) {
                            CarLink.me.appModel.linkEnabled.postValue(enabled)
                        }
                    }

                    // When wireless turns not ready, LinkInfo(1, 0, 2) is also dispatched to
                    // EventManager listeners.
                    43 -> if (ints != null && ints.size > 0) {
                        val z3 = ints[0] == 1
                        if (z3 != CarLink.me.isWifiReady) {
                            CarLink.me.appModel.wirelessReady.postValue(z3)
                            if (!z3) {
                                EventManager.manager.dispatch(LinkInfo(1, 0, 2))
                            }
                        }
                    }

                    // nightMode is posted only when the value differs from CarLink.me.isMuted,
                    // which is what it is compared against here.
                    4 -> if (ints != null && ints.size > 0) {
                        val z2 = ints[0] == 1
                        val last = CarLink.me.isMuted
                        Logger.logError("HDL", "===================>>  isNightMode last: " + last + " to : " + z2)
                        if (z2 != last) {
                            CarLink.me.appModel.nightMode.postValue(z2)
                        }
                    }

                    // A fixed table translates the remote code. Any unlisted code becomes -65535
                    // and is still passed to onMediaKey. Example: 87 → 4097.
                    133 -> if (ints != null && ints.size > 0) {
                        Logger.logError("HDL", "   TO UI  ======>>>  ${ints[0]}")
                        controller.onMediaKey(
                            when (ints[0]) {
                                5 -> 4099
                                6 -> 4100
                                87 -> 4097
                                88 -> 4098
                                85 -> 4104
                                126 -> 4102
                                127 -> 4103
                                550 -> 4105
                                551 -> 4106
                                547 -> 4107
                                575 -> 4108
                                574 -> 4109
                                587 -> 4111
                                588 -> 4110
                                576 -> 4101
                                else -> -65535
                            }
                        )
                    }

                    // foregroundPackage is always posted. A listed wireless app, or a listed media
                    // app on a platform that is neither target nor special, cancels exitTask.
                    // exitTask is reposted only while the link app is running or connected. A
                    // media app on a target platform returns before the cancel.
                    138 -> if (strs != null && strs.size > 0) {
                        CarLink.me.appModel.foregroundPackage.postValue(strs[0])
                        var contains = wirelessCarApps.contains(strs[0])
                        if (!contains) {
                            if (mediaApps.contains(strs[0])) {
                                contains = !isTargetPlatform() && !CarLink.isSpecialPlatform
                            }
                        }
                        if (!contains) {
                            return
                        }
                        handler.removeCallbacks(exitTask)
                        if (!CarLink.me.isAppRunning && !CarLink.me.isAppConnected) {
                            return
                        }
                        handler.post(exitTask)
                    }

                    // 0 maps to 4107, the odd values 1, 3 and 5 to 4105, and the even values 2, 4
                    // and 6 to 4106. Any other value is ignored.
                    60 -> if (ints != null && ints.size > 0) {
                        when (ints[0]) {
                            0 -> controller.onMediaKey(4107)
                            1, 3, 5 -> controller.onMediaKey(4105)
                            2, 4, 6 -> controller.onMediaKey(4106)
                        }
                    }

                    // Compared with isNaviEnabled. On a difference, autoWireless is posted and the
                    // value is sent back as module 0 command 167, unless fps is 112 or 140.
                    166 -> if (ints != null && ints.size > 0) {
                        val autoWireless = if (ints[0] == 1) 1 else 0
                        Logger.logError("HDL", "FinalMain.Options.CARLINK_WIRELESSED_AUTO_CONN  : " + ints[0])
                        if (autoWireless != (if (CarLink.me.isNaviEnabled) 1 else 0)) {
                            CarLink.me.appModel.autoWireless.postValue(autoWireless != 0)
                            if (!arrayOf(112, 140).contains(CarLink.me.fps)) {
                                Logger.logError(
                                    "HDL",
                                    "=============>>  FinalMain.Options.CARLINK_WIRED_AUTO_CONN TO ON"
                                )
                                autoServer.sendCommand(0, 167, intArrayOf(autoWireless), null, null)
                            }
                        }
                    }

                    // Compared with isTouchEnabled; autoWired is posted only on a difference.
                    167 -> if (ints != null && ints.size > 0) {
                        val z2 = ints[0] == 1
                        Logger.logError("HDL", "FinalMain.Options.CARLINK_WIRED_AUTO_CONN  : " + ints[0])
                        if (z2 != CarLink.me.isTouchEnabled) {
                            CarLink.me.appModel.autoWired.postValue(z2)
                        }
                    }

                    // Posted on every report, with no comparison.
                    168 -> if (ints != null && ints.size > 0) {
                        Logger.logError("HDL", "=== > FinalMain.Options.SCREEN_ON : " + ints[0])
                        CarLink.me.appModel.screenOn.postValue(ints[0] == 1)
                    }

                    // Only a report naming this app's own package runs ServiceTask 2 on the worker
                    // thread.
                    186 -> if (strs != null && strs.size > 0) {
                        Logger.logError("HDL", "=== > FinalMain.Options.APP_BE_KILLED : " + strs[0])
                        if (packageName == strs[0]) {
                            handler.post(ServiceTask(this, 2))
                        }
                    }

                    // The raw value is posted. resetCarLinkState posts Int.MIN_VALUE to the same
                    // field.
                    197 -> if (ints != null && ints.size > 0) {
                        carLink.appModel.cutEvent.postValue(ints[0])
                    }
                }
            }
            // Code 64 only updates btConnected. Other codes go to multiBluetoothPlatform when
            // btConnected is true, or to the single-device branch otherwise. Afterwards, every
            // code except 13 also passes through the scheduling logic below.
            2 -> {
                Log.e("HDL", "BT ==>> $updateMessage")
                if (updateCode != 64) {
                    if (btConnected) {
                        multiBluetoothPlatform(updateMessage)
                    } else {
                        when (updateCode) {
                            31 -> {
                                Logger.logError(
                                    "HDL",
                                    "=== > FinalMain.Options.U_BT_POWER_ON : " + ints!!.contentToString()
                                )
                                if (ints.size > 0) {
                                    // btPowerOn becomes true only for the value 1.
                                    CarLink.me.appModel.btPowerOn.postValue(ints[0] == 1)
                                }
                            }

                            7 -> if (strs != null && strs.size > 0) {
                                CarLink.me.appModel.deviceName.postValue(strs[0])
                            }

                            15 -> if (strs != null && strs.size > 0) {
                                CarLink.me.appModel.localName.postValue(strs[0])
                            }

                            14 -> if (strs != null && strs.size > 0) {
                                // A colon-free address is split into pairs. "A1B2C3" becomes
                                // "A1:B2:C3", and an odd length such as "ABC" gives "AB:C". An
                                // address with colons is posted unchanged.
                                if (!strs[0].contains(":")) {
                                    val raw = strs[0]
                                    var address = ""
                                    for (i in 0 until raw.length) {
                                        if (address.isNotEmpty() && i % 2 == 0) {
                                            address += ":"
                                        }
                                        address += raw[i]
                                    }
                                    CarLink.me.appModel.localAddress.postValue(address)
                                } else {
                                    CarLink.me.appModel.localAddress.postValue(strs[0])
                                }
                            }

                            9 -> if (ints != null && ints.size > 0) {
                                CarLink.me.appModel.callState.postValue(ints[0])
                            }

                            // Empty strings are skipped. setValue is used because this handler
                            // runs on the main thread.
                            6 -> if (strs != null && strs.size > 0) {
                                val raw = strs[0]
                                if (!raw.isNullOrEmpty()) {
                                    if (!strs[0].contains(":")) {
                                        var address = ""
                                        for (i in 0 until raw.length) {
                                            if (address.isNotEmpty() && i % 2 == 0) {
                                                address += ":"
                                            }
                                            address += raw[i]
                                        }
                                        CarLink.me.appModel.phoneAddress.setValue(address)
                                    } else {
                                        CarLink.me.appModel.phoneAddress.setValue(strs[0])
                                    }
                                }
                            }

                            13 -> if (ints != null && ints.size > 0) {
                                CarLink.me.appModel.btConnState.postValue(ints[0])
                            }
                        }
                    }
                } else if (ints != null && ints.size > 0) {
                    btConnected = ints[0] == 1
                }
                // Code 13 skips this section.
                if (updateCode != 13) {
                    if (btConnected) {
                        if (module == 2) {
                            if (updateCode == 15 || updateCode == 6 || updateCode == 14) {
                                // Name and address updates debounce delayedCheckTask to 600 ms.
                                // This needs two strings and applies only to the placeholder
                                // index.
                                if (!skipDelayedCheck && strs != null && strs.size > 1) {
                                    if (strs[0] == placeholderAddress) {
                                        mainHandler.removeCallbacks(delayedCheckTask)
                                        mainHandler.postDelayed(delayedCheckTask, 600L)
                                    }
                                }
                            } else if (updateCode == 9 && strs != null && strs.size > 1) {
                                if (strs[0] == placeholderAddress && ints != null && ints.size > 0) {
                                    // Scales 2..6 to 1..5, with anything else becoming 0. Active
                                    // means a scaled value of 2 or more, so raw 3 to 6. Example:
                                    // raw 2 → 1 → inactive; raw 4 → 3 → active.
                                    val state = when (ints[0]) {
                                        2 -> 1
                                        3 -> 2
                                        4 -> 3
                                        5 -> 4
                                        6 -> 5
                                        else -> 0
                                    }
                                    val active = state != 0 && state != 1
                                    if (active != carPlayState) {
                                        carPlayState = active
                                        // Becoming active schedules a check in mode 3. Becoming
                                        // inactive cancels any pending check and sends "IA" when
                                        // the link is enabled and bluetoothHelper exists.
                                        if (active) {
                                            if (!skipDelayedCheck && CarLink.me.mode == 3) {
                                                mainHandler.removeCallbacks(delayedCheckTask)
                                                mainHandler.postDelayed(delayedCheckTask, 600L)
                                            }
                                        } else {
                                            mainHandler.removeCallbacks(delayedCheckTask)
                                            if (CarLink.me.isEnabled && bluetoothHelper != null) {
                                                Logger.logError("BluetoothUtils", "=======>>> btDisconnected()")
                                                BluetoothUtils.sendCommand("IA")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (module == 2) {
                        // Same 600 ms debounce as the connected branch, without the placeholder
                        // filter.
                        if (updateCode == 15 || updateCode == 14) {
                            if (!skipDelayedCheck) {
                                mainHandler.removeCallbacks(delayedCheckTask)
                                mainHandler.postDelayed(delayedCheckTask, 600L)
                            }
                        } else if (updateCode == 6) {
                            if (!skipDelayedCheck) {
                                mainHandler.removeCallbacks(delayedCheckTask)
                                mainHandler.postDelayed(delayedCheckTask, 600L)
                            }
                        } else if (updateCode == 9) {
                            if (ints != null && ints.size > 0) {
                                // Raw values are used directly here: 0, 1 and 6 are inactive, and
                                // everything else is active. Example: raw 2 is active, raw 6
                                // inactive.
                                val active = ints[0] != 0 && ints[0] != 6 && ints[0] != 1
                                if (active != carPlayState) {
                                    carPlayState = active
                                    if (active) {
                                        if (!skipDelayedCheck && CarLink.me.mode == 3) {
                                            mainHandler.removeCallbacks(delayedCheckTask)
                                            mainHandler.postDelayed(delayedCheckTask, 600L)
                                        }
                                    } else {
                                        mainHandler.removeCallbacks(delayedCheckTask)
                                        if (CarLink.me.isEnabled && bluetoothHelper != null) {
                                            Logger.logError("BluetoothUtils", "=======>>> btDisconnected()")
                                            BluetoothUtils.sendCommand("IA")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // leftHandDrive is set synchronously; setValue is allowed on this main-thread handler.
            7 -> if (updateCode == 1003 && ints != null && ints.size > 0) {
                Logger.logError("HDL", "FinalCanbus.U_DRIVER_ON_RIGHT isLeftHandDrive : " + ints[0])
                CarLink.me.appModel.leftHandDrive.value = ints[0]
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The disconnect action resets the model, then stops whichever link is up. If the link app
        // is running, the session is stopped. Otherwise, when the link is connected and
        // AutoController has a callback, the auto fragment is stopped and scheduleReconnect(10L)
        // is called.
        if (intent != null && "com.valdetra.carlink.disconnect" == intent.action) {
            resetCarLinkState()
            if (CarLink.me.isAppRunning) {
                carPlaySession?.let { CarplayServer.stopLink(it) }
            } else if (CarLink.me.isAppConnected) {
                val view = AutoController.instance.callback
                if (view != null) {
                    (view as MainActivity).autoFragment.stopAuto()
                    AutoController.instance.scheduleReconnect(10L)
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Requires onCreate to have run first, since controller is lateinit.
     */
    fun setConnectionListener(listener: ConnectionListener?) {
        controller.next = listener
    }

    /**
     * Handles Bluetooth updates while several devices are tracked. Per-device fields are stored
     * through updateSlaveDevice, keyed by the index in strs[0]. Only the placeholder index also
     * updates the single-device model fields. Returns at once when btConnected is false.
     */
    fun multiBluetoothPlatform(updateMessage: UpdateMessage) {
        if (!btConnected) {
            return
        }
        val model = CarLink.me.appModel
        val updateCode = updateMessage.updateCode
        val ints = updateMessage.ints
        if (updateCode == 31) {
            Logger.logError("HDL", "=== > FinalMain.Options.U_BT_POWER_ON : " + ints!!.contentToString())
            if (ints.size > 0) {
                CarLink.me.appModel.btPowerOn.postValue(ints[0] == 1)
            }
            return
        }
        val strs = updateMessage.strs
        if (updateCode == 15) {
            if (strs != null && strs.size > 0) {
                CarLink.me.appModel.localName.postValue(strs[0])
            }
        } else if (updateCode == 14) {
            if (strs != null && strs.size > 0) {
                if (!strs[0].contains(":")) {
                    val str = strs[0]
                    var address = ""
                    for (i in 0 until str.length) {
                        if (address.isNotEmpty() && i % 2 == 0) {
                            address += ":"
                        }
                        address += str[i]
                    }
                    CarLink.me.appModel.localAddress.postValue(address)
                } else {
                    CarLink.me.appModel.localAddress.postValue(strs[0])
                }
            }
        } else if (updateCode == 7) {
            if (strs != null && strs.size > 1) {
                // The matcher reports a change only when the name differs, so unchanged names do
                // not republish the list. A null second string becomes an empty name.
                updateSlaveDevice(model.slaveDevices, strs[0], matcher = { device ->
                    val name = updateMessage.strs!![1] ?: ""
                    if (device.name != name) {
                        device.name = name
                        true
                    } else {
                        false
                    }
                })
                if (strs[0] == placeholderAddress) {
                    model.deviceName.postValue(strs[1])
                }
            }
        } else if (updateCode == 6) {
            if (strs != null && strs.size > 1) {
                // Passing the mac lets updateSlaveDevice create, re-index or remove the device.
                updateSlaveDevice(model.slaveDevices, strs[0], strs[1])
                if (strs[0] == placeholderAddress) {
                    val hasColons = strs[1].contains(":")
                    val phoneAddress = model.phoneAddress
                    if (!hasColons) {
                        val str = strs[1]
                        var address = ""
                        for (i in 0 until str.length) {
                            if (address.isNotEmpty() && i % 2 == 0) {
                                address += ":"
                            }
                            address += str[i]
                        }
                        phoneAddress.postValue(address)
                    } else {
                        phoneAddress.postValue(strs[1])
                    }
                }
            }
        } else if (updateCode == 13) {
            if (strs != null && strs.size > 0 && ints != null && ints.size > 0) {
                // btConnState is posted whenever a device exists at that index, even without a
                // change. The list is republished only when connected flips.
                updateSlaveDevice(model.slaveDevices, strs[0], matcher = { device ->
                    val connected = updateMessage.ints!![0] == 1
                    var changed = true
                    if (device.connected != connected) {
                        device.connected = connected
                    } else {
                        changed = false
                    }
                    model.btConnState.postValue(updateMessage.ints!![0])
                    changed
                })
            }
        } else if (updateCode == 61) {
            if (ints != null && ints.size > 0 && strs != null && strs.size > 0) {
                updateSlaveDevice(model.slaveDevices, strs[0], matcher = { device ->
                    val state = updateMessage.ints!![0]
                    var changed = false
                    if (device.hfpState != state) {
                        device.hfpState = state
                        changed = true
                    }
                    changed
                })
                if (strs[0] == placeholderAddress) {
                    // Same 2..6 → 1..5 scaling as the carPlayState logic; other values post 0.
                    CarLink.me.appModel.callState.postValue(
                        when (ints[0]) {
                            2 -> 1
                            3 -> 2
                            4 -> 3
                            5 -> 4
                            6 -> 5
                            else -> 0
                        }
                    )
                }
            }
        } else if (updateCode == 62) {
            if (ints != null && ints.size > 0 && strs != null && strs.size > 0) {
                // A new a2dpState above 1 marks the device active. a2dpActive is posted on every
                // call for an existing device, whether or not it changed.
                updateSlaveDevice(model.slaveDevices, strs[0], matcher = { device ->
                    val state = updateMessage.ints!![0]
                    var changed = false
                    if (device.a2dpState != state) {
                        device.a2dpState = state
                        device.active = state > 1
                        changed = true
                    }
                    Log.e(
                        "Bt",
                        "it a2dpState: " + device.a2dpState + "  isA2dp: " + device.active + " result: " + changed + " "
                    )
                    model.a2dpActive.postValue(device.active)
                    changed
                })
            }
        }
    }

    /**
     * Zero sizes are ignored. Otherwise the size is stored, any pending reinitTask on the worker
     * handler is cancelled, and initCarplay rebuilds at once with no clear listener.
     */
    fun reinitCarplay(size: Int, x: Int, i3: Int) {
        Logger.logError("HDL", "reinitCarplay size: $size  x  $x  driveMode: $i3")
        if (size != 0 && x != 0) {
            carPlayWidth = size
            carPlayHeight = x
            handler.removeCallbacks(reinitTask)
            initCarplay(carPlayWidth, carPlayHeight, i3, null)
        }
    }

    /**
     * Zero or unchanged sizes are skipped. LiveData ignores a repeated observe of the same
     * observer under the same owner, so driveSideObserver is attached only once.
     */
    fun setCarPlaySize(size: Int, x: Int) {
        Logger.logError("HDL", "setCarPlaySize size: $size  x  $x")
        if (!((size == 0 || x == 0) || (carPlayWidth == size && carPlayHeight == x))) {
            carPlayWidth = size
            carPlayHeight = x
            CarLink.me.appModel.leftHandDrive.observe(this, driveSideObserver)
        }
    }

    /**
     * Zero sizes do nothing. With the link app running, it stops the link, sends 220 and sleeps
     * 100 ms on the calling thread. It then builds a CarPlayLauncher from the logo label property
     * (an empty label passed as null) and the fps preference. The session is created on first use.
     * An existing session is started only if it has a binder; otherwise nothing further happens.
     */
    fun initCarplay(width: Int, height: Int, driveMode: Int, clearListener: ((Boolean) -> Unit)?) {
        if (width != 0 && height != 0) {
            val z = CarLink.me.isAppRunning
            if (z) {
                carPlaySession?.let { CarplayServer.stopLink(it) }
                carPlaySession?.sendCommand(220, null, intArrayOf())
                try {
                    Thread.sleep(100L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            Logger.logError("HDL", "initRunner size: $width  $height")
            val carlinkName = ReflectionHelper.invoke(
                "android.os.SystemProperties", null, "get", "sys.syu.carlink.logo_label", ""
            ) as String
            val fps = CarLink.me.sharedUtils.prefs.getInt("fps", ModelUtils.fpsDefault)
            Logger.logError("HDL", "=================>>> Carplay setup 00")
            val carPlayOptions = CarPlayLauncher(
                width,
                height,
                fps,
                if (driveMode == 1) 1 else 0,
                if (carlinkName == "") null else carlinkName,
                clearListener
            )
            Logger.logError("HDL", "=================>>> Carplay setup 11")
            val session = carPlaySession
            if (session == null) {
                carPlaySession = CarplayServer(carPlayOptions)
            } else if (session.binder != null) {
                carPlayOptions.startCarPlay(session)
            }
        }
    }

    /**
     * Synchronized on the service, the same monitor as updateSlaveDevice, so two callers cannot
     * both create a receiver.
     */
    @Synchronized
    fun startWorkerThread() {
        if (CarLink.me.defSurfaceCodec) {
            return
        }
        if (videoReceiver == null) {
            val receiver = VideoReceiver()
            receiver.start()
            videoReceiver = receiver
        }
    }

    /**
     * cut = true saves a nonzero statusCode and sends module 2 command 13 with 1. cut = false acts
     * only while a state is saved: it clears it, then sends 13 with 0, or command 24 when
     * btConnected. Example: statusCode 2 → saved 2 → send; later false → 0 → send.
     */
    fun handleBtConnectionCut(cut: Boolean) {
        if (!cut && lastPhoneState != 0) {
            lastPhoneState = 0
            // When persist.carlink.disconn_debug reads true, the restore send is skipped, but
            // lastPhoneState has already been cleared.
            val disableDebug = ReflectionHelper.invokeWithTypes(
                "android.os.SystemProperties", null, "getBoolean",
                arrayOf<Class<*>>(String::class.java, Boolean::class.javaPrimitiveType!!),
                "persist.carlink.disconn_debug", false
            ) as Boolean?
            if (disableDebug ?: false) {
                return
            }
            if (!btConnected) {
                autoServer.sendCommand(2, 13, intArrayOf(0), null, null)
            } else if (carLink.sessionId.isNotEmpty()) {
                autoServer.sendCommand(2, 24, null, null, arrayOf(""))
            }
            Logger.logError("HDL", "BT C_LINK_CUT ============>>> 0")
        } else if (cut) {
            if (CarLink.me.statusCode != 0) {
                lastPhoneState = CarLink.me.statusCode
                Logger.logError(
                    "HDL",
                    "BT C_LINK_CUT ============>>> 1 lastPhoneState : " + lastPhoneState + "  bt state : " + CarLink.me.statusCode
                )
                if (lastPhoneState != 0) {
                    if (!btConnected) {
                        autoServer.sendCommand(2, 13, intArrayOf(1), null, null)
                    } else if (carLink.sessionId.isNotEmpty()) {
                        // Colons are stripped, so "AA:BB" is sent as "AABB".
                        val address = carLink.sessionId.replace(":", "")
                        autoServer.sendCommand(2, 13, intArrayOf(1), null, arrayOf(address))
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless isCarPlayActive. It proceeds when the link is not third-party and an
     * auto-connect option is on, or when ready. Then, only in mode 3, it clears the session
     * timestamps and chooses an action. With both options or ready, it schedules the check after
     * delay when checkUsbLinkType() ≤ 0. Wired alone calls checkUsbLinkType(). Wireless alone
     * schedules through CarLink.me.service.
     */
    fun checkDevice(delay: Long) {
        if (!CarLink.me.isCarPlayActive) {
            return
        }
        Logger.logError(
            "HDL",
            " checkDevice isMcuOn : " + CarLink.me.isCarPlayActive + "  CarLink.me.linkState(): " + CarLink.me.mode + " "
        )
        val autoWired = CarLink.me.isTouchEnabled
        val autoWireless = CarLink.me.isNaviEnabled
        Logger.logError(
            "HDL",
            " checkDevice autoWired: " + autoWired + " autoWireless: " + autoWireless + " isUIShowing: " + CarLink.me.ready + " " + carPlaySession
        )
        // && binds tighter than ||, so ready alone is enough to proceed.
        if (!CarLink.me.isThirdPartyCarLink && (autoWired || autoWireless) || CarLink.me.ready) {
            if (CarLink.me.isCarPlayActive && CarLink.me.mode == 3) {
                val session = carPlaySession
                if (session != null) {
                    Logger.logError("HDL", "==============>>>>  cleanDelay")
                    session.lastStopTime = 0L
                    session.lastLinkTime = 0L
                }
                if ((autoWired && autoWireless) || CarLink.me.ready) {
                    if (UsbScanner.instance.checkUsbLinkType() <= 0) {
                        mainHandler.removeCallbacks(delayedCheckTask)
                        mainHandler.postDelayed(delayedCheckTask, delay)
                    }
                } else if (autoWired) {
                    UsbScanner.instance.checkUsbLinkType()
                } else if (autoWireless) {
                    val service = CarLink.me.service
                    if (service != null) {
                        service.mainHandler.removeCallbacks(service.delayedCheckTask)
                        service.mainHandler.postDelayed(service.delayedCheckTask, delay)
                    }
                }
            }
        }
    }

    /**
     * Uses postValue, so it can be called from any thread, and the values land later on the main
     * thread. A null reflection result counts as 0. sys.carlink.type is reset only from 1 or 2;
     * other values are left as they are.
     */
    fun resetCarLinkState() {
        CarLink.me.appModel.linkActive.postValue(false)
        CarLink.me.appModel.projecting.postValue(false)
        CarLink.me.appModel.audioActive.postValue(false)
        CarLink.me.appModel.cutEvent.postValue(Int.MIN_VALUE)
        carLink.appModel.phoneConnected.postValue(false)
        CarLink.me.appModel.modeIndex.postValue(0)
        val prevMode = ReflectionHelper.invokeWithTypes(
            "android.os.SystemProperties",
            null,
            "getInt",
            arrayOf<Class<*>>(String::class.java, Int::class.javaPrimitiveType!!),
            "sys.carlink.type",
            0
        ) as Int? ?: 0
        if (prevMode == 1 || prevMode == 2) {
            SystemProperties.set("sys.carlink.type", 0.toString())
        }
    }

    /**
     * forbid takes effect only while wireless is not ready, and the result travels in the "show"
     * extra. The first installed of the two packages, checked in order, gets both intents through
     * startService. With neither installed, nothing is sent.
     */
    fun setCalling(forbid: Boolean) {
        val forbidden = (!CarLink.me.isWifiReady) && forbid
        var component: String? = null
        if (CarLink.me.isInstalledPackage("com.txznet.smartadapter")) {
            component = "com.txznet.smartadapter"
        } else if (CarLink.me.isInstalledPackage("com.valdetra.voice")) {
            component = "com.valdetra.voice"
        }
        if (component != null) {
            val intent = Intent("com.valdetra.voice.forbidvoice")
            intent.setPackage(component)
            intent.putExtra("show", forbidden)
            startService(intent)
            val intent2 = Intent("com.valdetra.voice.setfloat")
            intent2.setPackage(component)
            intent2.putExtra("show", forbidden)
            startService(intent2)
        }
    }


    /**
     * Sends module 0 command 0 only while autoServer is connected and the id differs from
     * currentAppId. With restore, the id is kept so onHandle keeps reposting ServiceTask 1 until a
     * matching report. Without restore, any pending request is cleared.
     */
    fun requestAppId(i: Int, restore: Boolean) {
        if (autoServer.connected) {
            if (currentAppId == null || currentAppId != i) {
                requestAppId = if (restore) i else null
                autoServer.sendCommand(0, 0, intArrayOf(i), null, null)
            }
        }
    }

    /**
     * Runs only while the link app runs and is enabled. Unless serviceState is 10, it requests app
     * id 10 with restore, and first brings the app forward when serviceState is nonzero.
     * ServiceTask 7 is posted after 100 ms in both cases.
     */
    fun scheduleStartCarplay() {
        if (!CarLink.me.isAppRunning || !CarLink.isCarplayEnabled) {
            return
        }
        if (CarLink.me.serviceState != 10) {
            if (CarLink.me.serviceState != 0) {
                launchSelfIfNeeded(true)
            }
            requestAppId(10, true)
        }
        mainHandler.postDelayed(ServiceTask(this, 7), 100L)
    }

    /**
     * The launch activity is started only while the UI is not ready and either force or an
     * auto-connect option is set. FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity
     * context.
     */
    fun launchSelfIfNeeded(force: Boolean) {
        var cause = 0
        if (force || CarLink.me.isNaviEnabled || CarLink.me.isTouchEnabled) {
            cause = if (!CarLink.me.ready) 1 else 0
        }
        if (cause != 0) {
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                CarLink.me.startActivity(launchIntent)
            }
        }
    }

    /**
     * Zero sizes change nothing. A size equal to the session's maxWidthA and maxHeightA clears
     * pendingSize if one is pending, and otherwise stores it. Example: session 800x480 with a size
     * pending, incoming 800x480 → null; nothing pending, incoming 800x480 → stored.
     */
    fun updatePendingSize(incomingSize: Size) {
        val currentWidth = carPlaySession?.maxWidthA ?: 0
        val currentHeight = carPlaySession?.maxHeightA ?: 0
        var duplicate = false
        if (incomingSize.width != 0 && incomingSize.height != 0) {
            if (currentWidth == incomingSize.width
                && currentHeight == incomingSize.height && pendingSize != null)
            {
                duplicate = true;
            }

            if (duplicate) {
                pendingSize = null
            } else {
                pendingSize = incomingSize
            }

        }
    }

    /**
     * Resolves a device under the service lock. A usable mac finds the device by mac and
     * re-indexes it, or appends a new one. Otherwise the device is looked up by index. An unknown
     * index with no usable mac does nothing.
     */
    fun updateSlaveDevice(
        data: MutableLiveData<ArrayList<SlaveDevice>>,
        id: String,
        mac: String? = null,
        matcher: ((SlaveDevice) -> Boolean)? = null
    ) {
        synchronized(this) {
            var device: SlaveDevice? = null
            if (mac != null) {
                if (mac != "000000000000" && mac.isNotEmpty()) {
                    // A known mac at a new index is moved to that index rather than duplicated.
                    device = mDevices.firstOrNull { it.mac == mac }
                    if (device == null) {
                        device = SlaveDevice(id, mac)
                        mDevices.add(device)
                    } else {
                        device.index = id
                    }
                }
            }
            if (device == null) {
                device = mDevices.firstOrNull { it.index == id }
            }
            val resolvedSlaveDevice = device
            if (resolvedSlaveDevice != null) {
                if (mac != null) {
                    // An empty or all-zero address means the device went away
                    if (mac == "000000000000" || mac.isEmpty()) {
                        resolvedSlaveDevice.name = ""
                        resolvedSlaveDevice.connected = false
                        resolvedSlaveDevice.hfpState = 1
                        if (resolvedSlaveDevice.a2dpState != 1) {
                            resolvedSlaveDevice.a2dpState = 1
                            resolvedSlaveDevice.active = false
                        }
                        // Fields are reset before removal. Earlier published copies share this
                        // object, so their holders see the reset values too. The list is still
                        // republished below.
                        mDevices.remove(resolvedSlaveDevice)
                    }
                }
                // A matcher mutates the device and returns whether anything changed. Its result
                // gates the republish, so a mutation that returns false is not announced.
                if (matcher == null || matcher(resolvedSlaveDevice)) {
                    val str = mDevices.toTypedArray().contentToString()
                    Log.e("Bt", " ===>> update SlaveDevice $str")
                    data.postValue(ArrayList(mDevices))
                }
            }
        }
    }

    companion object {
        /**
         * Foreground packages that arm exitTask in module 0 code 138.
         */
        @JvmField
        val wirelessCarApps: ArrayList<String> = arrayListOf(
            "com.valdetra.hicar",
            "com.zjinnova.zlink",
            "net.easyconn",
        )

        /**
         * These also arm exitTask, but only on platforms that are neither target nor special.
         */
        @JvmField
        val mediaApps: ArrayList<String> = arrayListOf(
            "com.valdetra.music",
            "com.valdetra.video",
        )

        /**
         * Module 0 codes subscribed in onConnected. Keep this list in step with the module 0
         * branch of onHandle.
         */
        @JvmField
        val startupIdsPrimary: IntArray = intArrayOf(
            0, 1, 50, 43, 4, 138, 133, 60, 166, 167, 168, 186, 197
        )

        /**
         * Module 2 codes, including 64, which sets btConnected.
         */
        @JvmField
        val startupIdsSecondary: IntArray = intArrayOf(
            64, 6, 61, 62, 7, 15, 14, 31, 13, 9
        )

        /**
         * Module 7 codes, handled by the leftHandDrive branch.
         */
        @JvmField
        val startupIdsTertiary: IntArray = intArrayOf(
            1003
        )

        /**
         * Any substring match in either of the two build properties counts. Both properties are
         * read on every call.
         */
        @JvmStatic
        fun isTargetPlatform(): Boolean {
            val primary = ModelUtils.getProperty("ro.board.platform")
            val fallback = ModelUtils.getProperty("ro.fyt.platform")
            return primary.contains("9863") || primary.contains("ums9620") ||
                    fallback.contains("823") || fallback.contains("818") ||
                    fallback.contains("818") || fallback.contains("855")
        }

        /**
         * Shorthand for CarLink.me, used interchangeably with it above.
         */
        val carLink: CarLink
            get() = CarLink.me
    }
}
