/*
 * Holds app-wide car-link state for the whole process: the Application is its own
 * ViewModelStoreOwner, so one CarStateViewModel lives as long as the process and its LiveData
 * values back the many read-only properties below. onCreate publishes the instance as CarLink.me
 * first, then sets up logging and AutoController, starts CarLinkService, gives UsbScanner a
 * context, a background handler and a UsbManager, and stores a 5G band setting. Companion
 * properties read system properties at each access, so their values can change between calls.
 * Anything that touches CarLink.me, including isWirelessCarlinkInstalled, needs onCreate to have
 * run.
 */
package com.valdetra.carlink

import android.app.Application
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemProperties
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.auto.AutoController
import common.ModelUtils
import app.link.CarStateViewModel
import java.util.Calendar
import app.reflect.ReflectionHelper
import support.SharedUtils
import util.LogInit
import app.util.Logger

class CarLink : Application(), ViewModelStoreOwner {

    /**
     * Returned from getViewModelStore, so the ViewModelProvider below keeps its ViewModels here
     * for the application's lifetime.
     */
    private val appModelStore by lazy { ViewModelStore() }

    val appModel: CarStateViewModel by lazy {
        ViewModelProvider(this).get(CarStateViewModel::class.java)
    }
    private val systemDecodeOs by lazy {
        // True when the platform is one of four listed values. In that case the native codec
        // property defaults to 0, and otherwise to 1.
        arrayOf("6318", "6523", "6316", "6315").contains(SystemProperties.get("sys.fyt.platform", ""))
    }

    /**
     * Computed once on first access. On 6318 the property is written from the build date and then
     * read back at once, so the written value decides the result. Elsewhere the property or the
     * platform default decides, and only a value of 1 yields true.
     */
    val defSurfaceCodec: Boolean by lazy {
        // On 6318, builds dated up to 2025-03-20 default to the non-native codec
        if (SystemProperties.get("sys.fyt.platform", "") == "6318") {
            // ro.build.date.utc holds seconds, hence the factor 1000. A missing property gives
            // -1000 ms, which falls before the cutoff and selects "0".
            val propLong = SystemProperties.getLong("ro.build.date.utc", -1) * 1000
            val calInstance = Calendar.getInstance()
            calInstance.timeInMillis = propLong
            val calInstance2 = Calendar.getInstance()
            // Calendar months count from zero, so 2 is March.
            calInstance2.set(2025, 2, 20, 0, 0, 0)
            SystemProperties.set("persist.lsec.cp.nativecodec", if (calInstance.compareTo(calInstance2) <= 0) "0" else "1")
        }
        (ReflectionHelper.invokeStaticTyped("android.os.SystemProperties", null, "getInt", arrayOf(String::class.java, Int::class.javaPrimitiveType), "persist.lsec.cp.nativecodec", if (systemDecodeOs) 0 else 1) as Int? ?: if (systemDecodeOs) 0 else 1) == 1
    }

    lateinit var sharedUtils: SharedUtils

    @JvmField
    var ready = false
    @JvmField
    var started = false

    /**
     * While true, the CarPlay screen also starts the auto-control app's service. Nothing sets it yet.
     */
    @JvmField
    var usbCaptureSwitch = false

    override fun onCreate() {
        super.onCreate()
        // This is assigned first so objects built later in onCreate can already reach
        // CarLink.me.
        me = this
        if (LogInit.instance == null) {
            LogInit.instance = LogInit(this)
        }
        // When the reflective read returns null, the existing ModelUtils.fpsDefault is kept.
        ModelUtils.fpsDefault = ReflectionHelper.invokeStaticTyped("android.os.SystemProperties", null, "getInt", arrayOf(String::class.java, Int::class.javaPrimitiveType), "syu.carlink.fps_def", ModelUtils.fpsDefault) as Int? ?: ModelUtils.fpsDefault
        sharedUtils = SharedUtils(this)
        Logger.enabled = true
        Logger.level = Log.ERROR
        // Switches these three tags on in the logger's per-tag cache. The check only skips tags
        // that are already true.
        for (key in arrayOf("HDL", "Usb", "BluetoothUtils")) {
            if(Logger.cache[key] != true) {
                Logger.cache[key] = true
            }
        }
        if (AutoController.instance == null) {
            AutoController.instance = AutoController(this)
        }
        val intent = Intent(CarLinkService::class.java.name)
        intent.setPackage(packageName)
        startService(intent)
        val scanner = UsbScanner.instance
        scanner.context = applicationContext
        // USB callbacks posted through scanner.handler run on this thread, not on the main looper.
        val handlerThread = HandlerThread("usb-handler")
        handlerThread.start()
        scanner.handler = Handler(handlerThread.looper)
        // Uses scanner.context, so it must come after context is assigned above.
        scanner.usbManager = scanner.context.getSystemService(USB_SERVICE) as UsbManager
        // On legacy platforms the default is 1, so unless persist.lsec.carlink.apband is set to 0
        // the flag is false. Elsewhere the default is 0, which gives true.
        val apbandDefault = if (isLegacyPlatform) 1 else 0
        val flag = (ReflectionHelper.invokeStaticTyped("android.os.SystemProperties", null, "getInt", arrayOf(String::class.java, Int::class.javaPrimitiveType), "persist.lsec.carlink.apband", apbandDefault) as Int? ?: apbandDefault) == 0
        AutoController.instance.settings.writeKeyValue("wifi_baud_5G", flag)
        Log.e("HDL", "offWifi() ===== ${isPlatform890A}")
    }

    /**
     * These getters read the current LiveData value and substitute a default while it is still
     * unset.
     */
    val serviceState: Int
        get() = service?.currentAppId ?: 0

    val sessionId: String
        get() = appModel.phoneAddress.value ?: ""

    val statusCode: Int
        get() = appModel.btConnState.value ?: 0

    val service: CarLinkService?
        get() = appModel.carLinkService.value

    /**
     * Falls back to 3 while linkState is unset, which is the value isSupportedMode and
     * isFullModeSupported require.
     */
    val mode: Int
        get() = appModel.linkState.value ?: 3

    val state: Int
        get() = appModel.linkType.value ?: 0

    val deviceModel: String
        get() = appModel.serialNumber.value ?: ""

    val deviceName: String
        get() = appModel.deviceName.value ?: ""

    val isPlatform890A: Boolean
        get() {
            Log.e("HDL", "isPlatform() ===== [890A]  plat:[${appModel.platform.value}]")
            // Returns true whenever the platform differs from "890A", including while it is still
            // null.
            return appModel.platform.value != "890A"
        }

    val isThirdPartyCarLink: Boolean
        get() = arrayOf("com.valdetra.hicar", "net.easyconn", "com.zjinnova.zlink").contains(appModel.foregroundPackage.value ?: "")

    /**
     * A null linkMode counts as not wireless.
     */
    val isWirelessMode: Boolean
        get() = appModel.linkMode.value.let { it == 1 || it == 2 }

    val fps: Int
        get() = appModel.manufacturer.value ?: 1

    val isConnected: Boolean
        get() = appModel.btPowerOn.value == true

    val isWifiReady: Boolean
        get() = appModel.wirelessReady.value == true

    /**
     * Unlike most flags here, this one defaults to true while the value is unset.
     */
    val isEnabled: Boolean
        get() = appModel.bluetoothOk.value ?: true

    /**
     * True unless leftHandDrive is exactly 1, so null gives true.
     */
    val isDisplayOff: Boolean
        get() = appModel.leftHandDrive.value != 1

    val isRecording: Boolean
        get() = appModel.recording.value == true

    val isMuted: Boolean
        get() = appModel.nightMode.value == true

    val isCarPlayActive: Boolean
        get() = appModel.mcuOn.value == true

    val isVideoReady: Boolean
        get() = appModel.videoReady.value == true

    val isTouchEnabled: Boolean
        get() = appModel.autoWired.value == true

    val isNaviEnabled: Boolean
        get() = appModel.autoWireless.value == true

    fun isInstalledPackage(pkg: String): Boolean {
        if (pkg.isEmpty()) return false
        // Any exception, not only a missing package, results in false.
        return try {
            // Throws when the package is not installed
            packageManager.getInstallerPackageName(pkg)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    val isAppConnected: Boolean
        get() = appModel.isCarplayActive

    val isAppRunning: Boolean
        get() = appModel.isVideoReady

    val isAudioReady: Boolean
        get() = appModel.audioReady.value == true

    /**
     * Requires an active session, mode 3 and a non-wireless link, and excludes state 1. For
     * example, state 0 with mode 3 while wired and active gives true here and also in
     * isFullModeSupported.
     */
    val isSupportedMode: Boolean
        get() = isCarPlayActive && state != 1 && mode == 3 && !isWirelessMode

    /**
     * Same as isSupportedMode except that it excludes state 2 instead of state 1.
     */
    val isFullModeSupported: Boolean
        get() = isCarPlayActive && state != 2 && mode == 3 && !isWirelessMode

    override fun getViewModelStore(): ViewModelStore = appModelStore

    companion object {
        @JvmStatic
        lateinit var me: CarLink

        @JvmStatic
        val isCodecMixAllowed: Boolean
            get() = if (ModelUtils.getProperty("ro.board.platform").contains("8830") || isAudioOff) true else ModelUtils.getIntProperty(0, "persist.lsec.cp.nomix") != 0


        @JvmStatic
        val isSpecialPlatform: Boolean
            get() {
                val board = ModelUtils.getProperty("ro.board.platform")
                val fyt = ModelUtils.getProperty("ro.fyt.platform")
                // && binds tighter than ||, so this reads as (7731 and fyt not 815) or 8830.
                return board.contains("7731") && fyt != "815" || board.contains("8830")
            }

        @JvmStatic
        val isCarplayEnabled: Boolean
            get() = (ReflectionHelper.invokeStaticTyped("android.os.SystemProperties", null, "getInt", arrayOf(String::class.java, Int::class.javaPrimitiveType), "sys.fyt.carplay", 0) as Int? ?: 0) == 1

        /**
         * The result comes only from the package check on me, so it needs onCreate to have
         * assigned me.
         */
        @JvmStatic
        val isWirelessCarlinkInstalled: Boolean
            get() {
                ModelUtils.getProperty("ro.board.platform")
                if (SystemProperties.get("ro.fyt.platform", "").isNullOrEmpty()) {
                    SystemProperties.get("sys.fyt.platform", "")
                }
                return me.isInstalledPackage("com.valdetra.carlink.wireless")
            }

        @JvmStatic
        val isLegacyPlatform: Boolean
            get() {
                val fyt = ReflectionHelper.invokeStatic("android.os.SystemProperties", null, "get", "ro.fyt.platform", "") as String
                // Covers every special platform plus fyt platform 6312. In onCreate this decides
                // the apband default.
                return isSpecialPlatform || "6312" == fyt
            }

        @JvmStatic
        val isAudioOff: Boolean
            get() = (ReflectionHelper.invokeStaticTyped("android.os.SystemProperties", null, "getInt", arrayOf(String::class.java, Int::class.javaPrimitiveType), "persist.lsec.cp.audiooff", 0) as Int? ?: 0) == 1

        @JvmStatic
        val isShowCarplayMsg: Boolean
            get() = ReflectionHelper.invokeStaticTyped("android.os.SystemProperties", null, "getBoolean", arrayOf(String::class.java, Boolean::class.javaPrimitiveType), "sys.carlink.show_carplay_msg", false) as Boolean? ?: false

    }
}
