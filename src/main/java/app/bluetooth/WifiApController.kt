/*
 * Controls the device's Wi-Fi hotspot through hidden WifiManager, ConnectivityManager and
 * SystemProperties methods reached by reflection. A caller may set apConfig first; setApEnabled
 * may then switch client Wi-Fi off, starts the access point with the call that fits the OS level,
 * and reports the result and apConfig to the BinaryFunction callback. isApEnabled and
 * supportsDualBand query state, and getApBand reads the band from a configuration.
 */
package app.bluetooth

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import app.reflect.ReflectionHelper
import app.util.Logger
import com.valdetra.carlink.CarLink
import com.valdetra.carlink.CarLinkService
import functional.BinaryFunction

class WifiApController(service: CarLinkService) {
    @JvmField val wifiManager: WifiManager = service.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    @JvmField val context: Context = service.applicationContext
    /**
     * Passed unchanged, even when null, to setWifiApEnabled or startSoftAp and to the callback.
     */
    @JvmField var apConfig: WifiConfiguration? = null

    fun supportsDualBand(): Boolean {
        var supportsDualBand = false
        val wifiCountryCode = ReflectionHelper.invokeMethod(WifiManager::class.java.name, wifiManager, "getCountryCode") as String?
        supportsDualBand = ReflectionHelper.invokeMethod(WifiManager::class.java.name, wifiManager, "isDualBandSupported") as Boolean? ?: false
        if (!supportsDualBand) {
            supportsDualBand = ReflectionHelper.invokeMethod(WifiManager::class.java.name, wifiManager, "is5GHzBandSupported") as Boolean? ?: false
        }
        return supportsDualBand && wifiCountryCode != null
    }
    fun isApEnabled(): Boolean {
        var apEnabledResult = false
        // Below N the numeric AP state is compared with the enabled constant; from N on
        // isWifiApEnabled is used, and a null result there throws at the non-null assertion.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            var apState = ReflectionHelper.invokeMethod(WifiManager::class.java.name, wifiManager, "getWifiApState") as Int?
            Log.e("HDL", "6.0 GET WIFI AP STATE result : $apState")
            apState?.let {
                // 13: WifiManager.WIFI_AP_STATE_ENABLED
                apEnabledResult = it == 13
            }
        } else {
            val apState = ReflectionHelper.invokeMethodWithTypes(WifiManager::class.java.name, wifiManager, "isWifiApEnabled", null) as Boolean?
            Log.e("HDL", "8.0 GET WIFI AP STATE result : $apState")
            apEnabledResult = apState!!
        }
        return apEnabledResult
    }
    fun updateApConfig(config: WifiConfiguration?) {
        try {
            // The config is written, then the active configuration is read back only to be logged;
            // any reflection error is printed and swallowed, so the caller gets no failure signal.
            val setWifiConfigurationMethod = wifiManager.javaClass.getDeclaredMethod("setWifiApConfiguration", WifiConfiguration::class.java)
            val result = setWifiConfigurationMethod.invoke(wifiManager, config)
            val isSuccessful = result as? Boolean ?: false

            val getWifiConfigurationMethod = wifiManager.javaClass.getDeclaredMethod("getWifiApConfiguration")
            val updatedConfig = getWifiConfigurationMethod.invoke(wifiManager) as? WifiConfiguration

            Logger.logError("HDL", "updateWifiConfiguration config: " + updatedConfig.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun setApEnabled(onEnable: Boolean?, callback: BinaryFunction?) {
        Log.e("HDL", " === >> wifiApEnable STATE enable : true" + " wifiOn: " + onEnable)

        // throws if CarLink has not been initialized yet
        CarLink.me

        // Boards whose platform name contains pioneer5_ad skip the client Wi-Fi toggle below.
        val boardPlatform = ReflectionHelper.invokeMethod("android.os.SystemProperties", null, "get", "ro.board.platform", "") as String
        val containsResult = boardPlatform.contains("pioneer5_ad")

        // Wi-Fi is only ever switched off here: the setter is reached only when Wi-Fi is on and
        // onEnable is false, and a null onEnable leaves it as it is.
        if (!containsResult && wifiManager.isWifiEnabled && onEnable != null) {
            if (onEnable != wifiManager.isWifiEnabled) {
                if (!onEnable) {
                    wifiManager.isWifiEnabled = onEnable
                }
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            apConfig?.let {
                updateApConfig(it)
            }

            var callbackResult: Boolean? = null
            // Below N the stored config is written first, then passed here with true; the callback
            // can receive a null result.
            callbackResult = ReflectionHelper.invokeMethodWithTypes(WifiManager::class.java.name, wifiManager, "setWifiApEnabled", arrayOf<Class<*>>(WifiConfiguration::class.java, java.lang.Boolean.TYPE),
                apConfig, true) as Boolean?

            callback?.invoke(callbackResult, apConfig)
            Logger.logError("HDL", "=============>>> setWifiApEnabled  $callbackResult")
        } else {
            // A hotspot that is already running is reported as success without a restart; either
            // way tethering is then requested, and the same callback is also handed to
            // TetheringCallback.
            if (isApEnabled()) {
                callback?.invoke(true, apConfig)
            } else {
                val startResult = ReflectionHelper.invokeMethodWithTypes(
                    WifiManager::class.java.name, wifiManager, "startSoftAp", arrayOf<Class<*>>(WifiConfiguration::class.java), apConfig) as Boolean

                callback?.invoke(startResult, apConfig)
            }
            // Writing Settings.Global requires the WRITE_SECURE_SETTINGS permission.
            Settings.Global.putInt(context.contentResolver, "soft_ap_timeout_enabled", 1)
            val works = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            works.startTethering(0, true, TetheringCallback(callback, this), Handler(Looper.getMainLooper()))
        }
    }

    companion object {
        @JvmField var instance: WifiApController? = null
        @JvmField val bandList = arrayListOf(1)
        @JvmField val channels = intArrayOf(36)
        /**
         * Reads the apBand field reflectively and converts it to Int; a null config yields 0, and
         * a value that is not a Number makes the cast throw.
         */
        @JvmStatic fun getApBand(config: WifiConfiguration?): Int {
            return config?.let {
                val field = (ReflectionHelper.getField(it, "apBand") as Number).toInt()
                field
            } ?: 0
        }
    }
}
