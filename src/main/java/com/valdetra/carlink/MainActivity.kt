/*
 * Hosts one fragment container and switches it among the logo, CarPlay, Android-Auto, car-mark and
 * settings fragments, based on the link mode and the running or connected flags in CarLink.me.
 * onCreate binds to CarLinkService and onDestroy unbinds it. Calls reach the service through the
 * companion getter, which reads CarLink.me on each access. onResume and onPause attach and detach
 * the LiveData observers, set the shared started and ready flags, and move the service into or out
 * of the foreground. updateCarplayVideoSize fits the CarPlay video to the root view and asks the
 * service to renegotiate when the size or saved fps changed. replace hands the service the
 * connection listener that matches the fragment now shown.
 */
package com.valdetra.carlink

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.os.SystemProperties
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.valdetra.carlink.auto.AutoFragment
import com.valdetra.carlink.fragment.CarMarkFragment
import com.valdetra.carlink.fragment.CarplayFragment
import com.valdetra.carlink.fragment.LogoFragment
import com.valdetra.carlink.fragment.SettingsFragment

import link.ActivityHost
import app.carlink.LinkStateObserver
import app.carlink.LinkTypeObserver
import app.carlink.ServiceBinder
import app.carlink.WirelessHelper

import app.auto.AutoController
import app.auto.AutoView

import app.audio.CarplayServer as CarPlayerServer
import app.util.Logger

import app.reflect.ReflectionHelper
import popup.LinkPopupWindow

import org.greenrobot.eventbus.EventBus
import common.ModelUtils

class MainActivity : AppCompatActivity(),
    ServiceConnection,
    ActivityHost,
    AutoView,
    WirelessHelper {
    /**
     * Built in onCreate. initFragments rebuilds the logo, car-mark and settings instances on a
     * locale change, while the CarPlay and Auto instances are kept for the activity's whole life.
     */
    lateinit var logoFragment: LogoFragment
    lateinit var carplayFragment: CarplayFragment
    lateinit var carMarkFragment: CarMarkFragment
    lateinit var autoFragment: AutoFragment
    /**
     * Nullable only because initFragments reassigns it, so callers unwrap it with !! when passing
     * it to replace.
     */
    @JvmField
    var settingsFragment: SettingsFragment? = null
    /**
     * Snapshot copy of the configuration, compared in onConfigurationChanged and replaced with a
     * new copy only when the two differ.
     */
    lateinit var lastConfig: Configuration

    lateinit var root: View
    /**
     * The last fragment given to replace. Because replace compares by identity, passing the same
     * instance again does nothing. It is cleared in onCreate.
     */
    private var currentFragment: Fragment? = null
    /**
     * Main-looper handler used for every delayed MainActivityTask and for the delayed runnables
     * below.
     */
    lateinit var mHandler: Handler
    @JvmField
    var popupWindow: LinkPopupWindow? = null
    @JvmField
    var secondPopupWindow: LinkPopupWindow? = null
    /**
     * Set to true just before bindService and to false just before unbindService, so
     * onServiceDisconnected posts its retry task only while a binding is wanted.
     */
    @JvmField
    var serviceBound = false
    /**
     * Posted 200 ms after each onResume and removed in onPause, so it cannot run while the
     * activity is paused.
     */
    private val delayedCheckRunnable = ContextTask(this, 3)

    companion object {
        // Reads through to CarLink.me.service on every access and may be null, which is why call
        // sites use safe calls.
        @JvmStatic
        val service: CarLinkService?
            get() = CarLink.me.service
    }

    /**
     * The new instances are not currentFragment, so a following replace with one of them passes
     * replace's identity check and commits.
     */
    private fun initFragments() {
        logoFragment = LogoFragment()
        carMarkFragment = CarMarkFragment()
        settingsFragment = SettingsFragment()
    }

    /**
     * Does nothing until root has a non-zero size. Before layout it queues MainActivityTask code 7
     * on the UI thread instead.
     */
    fun updateCarplayVideoSize() {

        if (root.width > 0 && root.height > 0) {
            val windowWidth = root.width
            val windowHeight = root.height
            // Resizing applies only in mode 3 and only when the service holds a carPlaySession.
            if (CarLink.me.mode == 3) {
                val link = service?.carPlaySession
                if (link != null) {
                    val size = link.computeVideoSize(windowWidth, windowHeight)
                    Logger.logError(
                        "HDL",
                        "setCarplayVideoSize  ============>>> window size : $windowWidth x $windowHeight "
                    )

                    // 严谨校验尺寸有效性 (防止 0x0 输入)
                    if (size.width > 0 && size.height > 0) {
                        // fitSize maps the negotiated video size into the window, and its first
                        // two elements become the width and height given to fixVideoSize.
                        val fitSizes =
                            link.fitSize(size.width, size.height, windowWidth, windowHeight)
                        carplayFragment.fixVideoSize(fitSizes[0], fitSizes[1], false)

                        // 检查是否需要重新协商
                        val lastFps =
                            (CarLink.me.sharedUtils.prefs as SharedPreferences).getInt(
                                "fps",
                                ModelUtils.fpsDefault
                            )
                        // Renegotiates when the computed size differs from the session's stored
                        // maximum, or the saved fps differs from lastCode. Example: a session at
                        // 1280x720 whose window now computes 1920x1080 leads to
                        // reinitCarplay(1920, 1080, 1) while the display is on, and 0 as the last
                        // argument while it is off.
                        if (link.maxWidthA != size.width || link.maxHeightA != size.height || lastFps != link.lastCode) {
                            Logger.logError(
                                "HDL",
                                "setCarplayVideoSize  ============>>> old size : ${link.maxWidthA} x ${link.maxHeightA}  new size: ${size.width} x ${size.height}"
                            )
                            service!!.reinitCarplay(
                                size.width,
                                size.height,
                                if (CarLink.me.isDisplayOff) 0 else 1
                            )
                        }
                    }
                }
            }
        } else {
            runOnUiThread(
                MainActivityTask(
                    this,
                    7
                )
            )
        }
    }

    fun showLogoFragment() {
        replace(logoFragment)
    }

    /**
     * Alias of replace for callers that switch screens.
     */
    fun switchFragment(targetFragment: Fragment) = replace(targetFragment)

    fun getHandler(): Handler = mHandler

    /** The Android-Auto link that the service's disconnect action stops. */
    fun getLinkPresenter(): AutoFragment = autoFragment

    /**
     * commitAllowingStateLoss lets the swap run even when called after state would have been
     * saved, for example from the delayed handler tasks.
     */
    fun replace(targetFragment: Fragment) {
        if (currentFragment == targetFragment) return

        val transaction = supportFragmentManager.beginTransaction()
        Logger.logError(
            "HDL",
            "to Fragment : $targetFragment  ${targetFragment.isAdded}  currentFragment: $currentFragment"
        )
        if (!targetFragment.isAdded) {
            transaction
                .replace(R.id.fragment_container, targetFragment)
                .setReorderingAllowed(true)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss()
        } else {
            transaction
                .replace(R.id.fragment_container, targetFragment)
                .setReorderingAllowed(true)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss()
        }
        // Recorded after the commit. The branches below pick the service's connection listener:
        // the CarPlay session for carplayFragment, AutoController for autoFragment, and null for
        // any other fragment.
        currentFragment = targetFragment
        if (currentFragment == carplayFragment) {
            Logger.logError(
                "HDL",
                "====================>>> CarLink.me?.keyboardController(carplayFragment, true)!!"
            )
            service?.carPlaySession?.let { service?.setConnectionListener(it) }
            // Read by reflection, so a failed lookup gives null, which counts as 0.
            // PropertyFlagSetter writes this property as 1 or 0. Only 0 or null schedules
            // MainActivityTask code 3 after 300 ms.
            var old = ReflectionHelper.callStatic(
                "android.os.SystemProperties", null,
                "getInt", arrayOf(String::class.java, Int::class.javaPrimitiveType!!),
                "persist.lsec.carlink.ionger", 0
            ) as Int?
            if ((old ?: 0) == 0) {
                mHandler.postDelayed(
                    MainActivityTask(
                        this,
                        3
                    ), 300
                )
            }
        } else if (currentFragment == autoFragment) {
            service?.setConnectionListener(
                AutoController.instance
            )
        } else {
            Logger.logError(
                "HDL",
                "====================>>> CarLink.me?.keyboardController(null, false)!!"
            )
            service?.setConnectionListener(null)
        }
    }

    /**
     * Back is ignored while isWifiReady is true. While the app is running or connected, back is
     * forwarded as media key 4112 instead of leaving the activity.
     */
    override fun onBackPressed() {
        if (CarLink.me.isWifiReady == true) {
            return
        }
        if (!CarLink.me.isAppRunning && !CarLink.me.isAppConnected) {
            val carPlaySession = service?.carPlaySession
            if (carPlaySession != null) {
                // Before leaving, stores a pending size with the service when the window's
                // computed size no longer matches the session's stored maximum.
                val size = carPlaySession.computeVideoSize(
                    root.width, root.height
                )
                if (carPlaySession.maxWidthA != size.width || size.height != carPlaySession.maxHeightA) {
                    Logger.logError(
                        "HDL",
                        "onBackPressed  ============>>> old size : ${carPlaySession.maxWidthA} x ${carPlaySession.maxHeightA}  new size: ${size.width} x ${size.height}"
                    )
                    service?.updatePendingSize(size)
                }
            }

            Logger.logError("HDL", "MainActivity ============>>> onBackPressed")
            CarLink.me.started = false
            super.onBackPressed()
            // From Android S onward, super.onBackPressed alone may not finish a task root, so
            // finish is called explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                finish()
            }
        } else {
            CarLink.me.service?.let { it.controller.onMediaKey(4112) }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.logError(
            "HDL",
            " MainActivity ============>>> orientation: ${lastConfig.orientation} -> ${newConfig.orientation}"
        )
        Logger.logError(
            "HDL",
            " MainActivity ============>>> layoutDirection: ${lastConfig.layoutDirection} -> ${newConfig.layoutDirection}"
        )
        Logger.logError(
            "HDL",
            "MainActivity ============>>> onConfigurationChanged \n${lastConfig} \n${newConfig}  \n${lastConfig != newConfig}"
        )
        // Only a real change is acted on. Equal configurations fall through to the log and super.
        if (lastConfig != newConfig) {
            Logger.logError(
                "HDL",
                "MainActivity ============>>> 11 onConfigurationChanged  $newConfig"
            )
            lastConfig?.let {
                // On a locale change the current fragment is rebuilt and shown again so its text
                // reloads. If CarPlay is showing, only the other fragments are rebuilt, and
                // CarPlay stays on screen.
                if (it.locale != newConfig.locale) {
                    if (currentFragment == logoFragment) {
                        initFragments()
                        replace(logoFragment)
                    } else if (currentFragment == settingsFragment) {
                        initFragments()
                        replace(settingsFragment!!)
                    } else if (currentFragment == carMarkFragment) {
                        initFragments()
                        replace(carMarkFragment)
                    } else if (currentFragment == carplayFragment) {
                        initFragments()
                    }
                }
            }

            lastConfig?.let {
                // An orientation change schedules MainActivityTask code 5 after 300 ms, giving the
                // new layout time before it runs.
                if (it.orientation != newConfig.orientation) {
                    // 屏幕方向变化
                    if (it.orientation != newConfig.orientation) {
                        if (it.orientation != newConfig.orientation) {
                            mHandler.postDelayed(
                                MainActivityTask(
                                    this,
                                    5
                                ), 300
                            )
                        }
                    }
                }
            }
            // Stored as a copy so that later changes to the framework's object cannot alter the
            // snapshot.
            lastConfig = Configuration(newConfig)
        }
        Logger.logError(
            "HDL",
            "MainActivity ============>>> 22 onConfigurationChanged  $newConfig"
        )

        super.onConfigurationChanged(newConfig)
    }

    /**
     * The handler and fragments must exist before anything posts or replaces, and root must be
     * found after setContentView. The service is bound last.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        mHandler = Handler(Looper.getMainLooper())
        currentFragment = null
        logoFragment = LogoFragment()
        carplayFragment = CarplayFragment()
        autoFragment = AutoFragment()
        carMarkFragment = CarMarkFragment()

        lastConfig = Configuration(resources.configuration)
        Logger.logError(
            "HDL",
            "MainActivity ============>>> onCreate locale: $lastConfig"
        )
        settingsFragment = SettingsFragment()
        // Wired before any replace, so AutoController already holds the fragment when it becomes
        // the connection listener.
        AutoController.instance.fragment = autoFragment
        val modelName = CarLink.me.fps
        // Background choice: the universal-skin property set to true uses logo_backgroud.
        // Otherwise CarLink.me.fps values 112 and 140 use the yuf colour, 95 and 107 use bg_tzy,
        // and any other value uses logo_backgroud. A null reflection result counts as false.
        var useUniversalSkin = ReflectionHelper.callStatic(
            "android.os.SystemProperties", null, "getBoolean",
            arrayOf<Class<*>?>(String::class.java, Boolean::class.javaPrimitiveType!!),
            "sys.carlink.universal_skin", false
        ) as Boolean?
        if (useUniversalSkin == true) {
            this.window.getDecorView()
                .setBackgroundResource(com.valdetra.carlink.R.drawable.logo_backgroud)
        } else if (intArrayOf(112, 140).contains(modelName)) {
            this.window.getDecorView()
                .setBackgroundResource(com.valdetra.carlink.R.color.background_color_yuf)
        } else if (intArrayOf(95, 107).contains(modelName)) {
            this.window.getDecorView()
                .setBackgroundResource(com.valdetra.carlink.R.drawable.bg_tzy)
        } else {
            this.window.getDecorView()
                .setBackgroundResource(com.valdetra.carlink.R.drawable.logo_backgroud)
        }

        setContentView(R.layout.activity_link)
        Logger.logError(
            "HDL",
            "MainActivity ============>>> start time -1: " + SystemClock.elapsedRealtime() + " " + CarLink.me.mode
        )
        root = findViewById<View>(R.id.root)
        AutoController.instance.callback = this
        // In mode 5 no fragment is shown here, so the container stays empty until a later replace.
        if (CarLink.me.mode != 5
        ) {
            showLogoFragment()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // True when any listed permission is missing. The request then asks for the whole set
            // under code 101, and onRequestPermissionsResult only logs the answer.
            val result = ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_WIFI_STATE
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_NETWORK_STATE
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        this, Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
            Logger.logError(
                "HDL",
                " MainActivity android.Manifest.permission.ACCESS_FINE_LOCATION -------->>  result:$result"
            )
            if (result) {

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO,
                    ),
                    101
                )
                Logger.logError(
                    "HDL",
                    " MainActivity requestPermissions -------->>  101"
                )
            }
        }
        serviceBound = true
        // The action is the service's class name, and the package is limited to this app so that
        // only its own service can match.
        var intent = Intent(CarLinkService::class.java.name)
        intent.setPackage(packageName)
        bindService(intent, this, Context.BIND_AUTO_CREATE)
        Logger.logError(
            "HDL",
            "MainActivity onCreate ----------------->> " + getIntent() + " "
        )
    }

    /**
     * Stops the CarPlay link only while the app is running and a session exists. The Auto fragment
     * is stopped, and AutoController schedules a reconnect with argument 10.
     */
    override fun onDestroy() {
        Logger.logError("HDL", "MainActivity ============>>> onDestroy")
        service?.resetCarLinkState()
        if (CarLink.me.isAppRunning && service?.carPlaySession != null) {
            service?.carPlaySession?.let { CarPlayerServer.stopLink(it) }
        }
        autoFragment.stopAuto()
        AutoController.instance.scheduleReconnect(10)
        // The runnable is queued on the read thread's own handler before the field is cleared, so
        // the queued task still holds the thread.
        service?.let { service ->
            service.bluetoothHelper?.let { helper ->
                helper.readThread?.let { thread ->
                    thread.handler.post(
                        android.accessibilityservice.a_2(
                            thread,
                            thread.state,
                            8
                        )
                    )
                }

                helper.readThread = null

            }
        }
        EventBus.getDefault().unregister(this)
        serviceBound = false
        unbindService(this)
        // Written after unbinding so the property is left at 0 once the activity is gone.
        SystemProperties.set("sys.carlink.type", 0.toString())
        super.onDestroy()
    }

    override fun onPause() {
        // Mirrors onResume: the observers come off, started and ready are cleared, the pending
        // check is cancelled, and the service goes to the foreground.
        CarLink.me.appModel.carState.removeObserver(stateObserver)
        CarLink.me.started = false
        super.onPause()
        mHandler.removeCallbacks(delayedCheckRunnable)
        service?.setForeground(true)
        CarLink.me.appModel.cutEvent.removeObserver(cutObserver)
        secondPopupWindow?.dismiss()
        // Resets the cut observer so that the next value posted after resume is not compared
        // against a stale state.
        cutObserver.currentState = Int.MIN_VALUE
        popupWindow?.dismiss()

        Logger.logError(
            "HDL",
            "MainActivity ============>>> onPause " + CarLink.me.state + "  " + CarLink.me.mode + " "
        )
        // In state 1, any mode other than 5 or 7 cancels the service's CarPlay retry and stops the
        // current link.
        if (CarLink.me.state == 1) {
            CarLink.me.service?.let {
                var old = CarLink.me.mode
                Logger.logError(
                    "HDL",
                    "LinkStart handleCut =====>> topIsMainActivity : " + CarLink.me.ready + "  state: $old"
                )
                if (old != 5 && old != 7) {
                    val handler: Handler = it.mainHandler

                    handler.removeCallbacks(it.carPlayRetryTask)
                    it.carPlaySession?.let { it1 -> CarPlayerServer.stopLink(it1) }
                }
            }
        }
        if (CarLink.me.mode == 3) {
            // Posted after the cut observer was removed above, so this activity's observer does
            // not receive the reset value.
            CarLink.me.appModel.cutEvent.postValue(Int.MIN_VALUE)
        }
        CarLink.me.ready = false
        Logger.logError("HDL", "MainActivity ============>>> onPause")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray,
    ) {
        Logger.logError(
            "HDL",
            "onRequestPermissionsResult  permissions: $permissions $requestCode "
        )
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        Logger.logError("HDL", "MainActivity ============>>> onResume START")

        // The observer is bound to this lifecycle and removed again in onPause. started and ready
        // are set before super.onResume, so anything triggered by resuming already sees them.
        CarLink.me.appModel.carState.observe(this, stateObserver)
        CarLink.me.started = true
        CarLink.me.ready = true
        super.onResume()
        mHandler.postDelayed(delayedCheckRunnable, 200)

        Logger.logError(
            "HDL",
            "MainActivity ============>>> onResume     " + CarLink.me.mode
        )
        // Reverses the setForeground(true) from onPause, except in mode 3, where the service stays
        // in the foreground.
        if (CarLink.me.mode != 3) {
            service?.setForeground(false)
        }

        // Mode 3 resets sys.carlink.type and shows the logo. It posts MainActivityTask code 4
        // after 1 s and, if CarPlay is active, delayedRunnable after 1.5 s.
        if (CarLink.me.mode == 3) {
            SystemProperties.set("sys.carlink.type", 0.toString())

            showLogoFragment()
            Logger.logError(
                "HDL",
                "MainActivity ============>>> onResume"
            )
            mHandler.postDelayed(
                MainActivityTask(
                    this,
                    4
                ), 1000
            )
            if (CarLink.me.isCarPlayActive) {
                mHandler.postDelayed(
                    delayedRunnable,
                    1500
                )
            }
        } else if (CarLink.me.isAppRunning) {
            // Cancels any pending exit task on the service and starts its worker before the
            // CarPlay fragment is shown.
            service?.let {
                it.handler.removeCallbacks(it.exitTask)
                it.startWorkerThread()
            }
            // requestAppId(10, true) runs only when codec mixing is allowed or recording is on.
            if (CarLink.isCodecMixAllowed || CarLink.me.isRecording) {
                service?.requestAppId(10, true)
            }
            replace(carplayFragment)
        } else if (CarLink.me.isAppConnected) {
            replace(autoFragment)
        }
    }

    /**
     * A null binder is ignored. Otherwise the service gets this activity as its wireless helper,
     * and MainActivityTask code 2 runs on the UI thread.
     */
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        if (binder != null) {
            (binder as ServiceBinder).service.wirelessHelper = this
            runOnUiThread(MainActivityTask(this, 2))
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // An unexpected disconnect schedules MainActivityTask code 1 after 300 ms, but only while
        // serviceBound is still true.
        if (serviceBound) {
            mHandler.postDelayed(
                MainActivityTask(
                    this,
                    1
                ), 300
            )
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.logError(
            "HDL",
            "onWindowFocusChanged ============>>> hasFocus: $hasFocus ${hasWindowFocus()}"
        )
    }

    override fun onBindingDied(name: ComponentName?) {
        super<ServiceConnection>.onBindingDied(name)
    }

    /**
     * Attached in onResume and detached in onPause, so it only sees carState while the activity is
     * resumed.
     */
    private val stateObserver: LinkStateObserver =
        LinkStateObserver(
            this,
            1
        )
    /**
     * Public so other code can read it. onPause resets its currentState to Int.MIN_VALUE.
     */
    @JvmField
    val cutObserver: LinkTypeObserver =
        LinkTypeObserver(this)

    /**
     * With super skipped, no fragment state reaches the bundle, so onCreate always builds fresh
     * fragment instances instead of restoring old ones.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 不调用 super，不保存实例状态
    }

    /**
     * Posted 1.5 s into onResume in mode 3 when CarPlay is active.
     */
    private val delayedRunnable = android.os.b_2(7)
}
