/*
 * Builds the settings screen. onCreateView picks a layout variant from a system property and
 * CarLink.me.fps when MainActivity is the host. onViewCreated gives each control a listener and
 * sets its starting state from system properties, shared preferences and CarLink flags. Most
 * choice listeners are built with a number that tells them which setting they handle, and they are
 * attached before check() or isChecked, so setting the starting value may also notify them.
 * refreshCarLogo posts the logo update to a main-looper handler; it runs at the end of
 * onViewCreated and again each time the fragment is unhidden.
 */
package com.valdetra.carlink.fragment

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.reflect.ReflectionHelper
import com.valdetra.carlink.CarLink
import common.ModelUtils
import com.valdetra.carlink.MainActivity

class SettingsFragment : Fragment() {

    /**
     * Created on first use, which is the first refreshCarLogo call.
     */
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Does nothing if the view does not exist yet or has no car_logo_iv. The update runs later on
     * the main looper, not inside this call.
     */
    fun refreshCarLogo() {
        view?.findViewById<ImageView>(app.carlink.IdRes.car_logo_iv)?.let { ivLogo ->
            mHandler.post(android.net.b_2(ivLogo, 12))
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // universal_skin takes priority and gives the common layout. Otherwise fps 131 gives dudu,
        // 112 or 140 gives yuf, and 95 gives tzy. Example: fps 140 without universal_skin selects
        // the yuf layout. Any host other than MainActivity always gets the common layout.
        val layoutRes = when {
            activity is MainActivity -> {
                val fps = CarLink.me.fps
                when {
                    ReflectionHelper.invokeMethod(
                        "android.os.SystemProperties",
                        null,
                        "getBoolean",
                        arrayOf(String::class.java, Boolean::class.java),
                        "sys.carlink.universal_skin",
                        false
                    ) as? Boolean == true -> app.carlink.LayoutRes.settings_fragment_layout
                    intArrayOf(131).contains(fps) -> app.carlink.LayoutRes.settings_fragment_layout_dudu
                    intArrayOf(112, 140).contains(fps) -> app.carlink.LayoutRes.settings_fragment_layout_yuf
                    intArrayOf(95).contains(fps) -> app.carlink.LayoutRes.settings_fragment_layout_tzy
                    else -> app.carlink.LayoutRes.settings_fragment_layout
                }
            }
            else -> app.carlink.LayoutRes.settings_fragment_layout
        }

        return inflater.inflate(
            layoutRes,
            container,
            false
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding and showing does not recreate the view, so the logo is refreshed here when the
        // fragment becomes visible.
        if (!hidden) {
            refreshCarLogo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val rootRef =
            view.findViewById<View>(app.carlink.IdRes.settings_root)
        // The solid background is applied only when solid_bk is set, and either universal_skin is
        // set, the host is not MainActivity, or fps is none of 95, 112, 140.
        if ((ModelUtils.getBooleanProperty(
                "sys.carlink.universal_skin",
                false
            ) || activity !is MainActivity || !intArrayOf(95, 112, 140).contains(CarLink.me.fps)) && ModelUtils.getBooleanProperty("sys.carlink.solid_bk", false)
        ) {
            rootRef.setBackgroundResource(app.carlink.ColorResources.background_color_common)
        }

        val noiseMode =
            ModelUtils.getIntProperty(2, "persist.lsec.cp.micLR")
        val noiseGroup =
            view.findViewById<RadioGroup>(app.carlink.IdRes.noise_group)
        noiseGroup.setOnCheckedChangeListener(android.os.SettingsChoiceListener(14))
        // Values other than 0 and 1, including 2, select noise_left.
        noiseGroup.check(when (noiseMode) {
            0 -> app.carlink.IdRes.noise_null
            1 -> app.carlink.IdRes.noise_right
            2 -> app.carlink.IdRes.noise_left
            else -> app.carlink.IdRes.noise_left
        })


        val bandLayout =
            view.findViewById<View>(app.carlink.IdRes.band_layout)
        // band_layout is hidden on special platforms. It is hidden again further down on SDK M and
        // older, whatever this line decided.
        bandLayout.visibility =
            if (CarLink.isSpecialPlatform) View.GONE else View.VISIBLE


        val bandSelect = ModelUtils.getIntProperty(
            if (CarLink.isLegacyPlatform) 1 else 0,
            "persist.lsec.carlink.apband"
        )
        val bandGroup =
            view.findViewById<RadioGroup>(app.carlink.IdRes.ap_band_group)
        bandGroup.setOnCheckedChangeListener(android.os.SettingsChoiceListener(15))
        // Only 0 selects 5G; 1 and any other value select 2.4G.
        bandGroup.check(when (bandSelect) {
            0 -> app.carlink.IdRes.apband_5g
            1 -> app.carlink.IdRes.apband_2_4g
            else -> app.carlink.IdRes.apband_2_4g
        })

        val fpsGroup =
            view.findViewById<RadioGroup>(app.carlink.IdRes.fps_group)
        // Unlike the other groups, this listener is built from the fragment itself rather than
        // from a setting number.
        fpsGroup.setOnCheckedChangeListener(android.service.autofill.a_2(this))
        // The stored "fps" preference falls back to ModelUtils.fpsDefault. Any value other than 20, ModelUtils.fpsDefault or
        // 60 shows the medium option.
        val currentFps = (CarLink.me.sharedUtils.prefs as SharedPreferences)
            .getInt("fps", ModelUtils.fpsDefault)
        fpsGroup.check(when (currentFps) {
            20 -> app.carlink.IdRes.fps_low
            ModelUtils.fpsDefault -> app.carlink.IdRes.fps_medium
            60 -> app.carlink.IdRes.fps_high
            else -> app.carlink.IdRes.fps_medium
        })


        val naviSwitch = view.findViewById<Switch>(app.carlink.IdRes.auto_switch)
        naviSwitch.setOnCheckedChangeListener(android.os.SettingsChoiceListener(16))
        naviSwitch.isChecked = CarLink.me.isNaviEnabled


        val activeLayout = view.findViewById<View>(app.carlink.IdRes.active_layout)
        val wirelessActiveTitle = view.findViewById<TextView>(app.carlink.IdRes.wireless_active_title)
        val wiredState = view.findViewById<TextView>(app.carlink.IdRes.mode_tv)
        // Without a context, these views keep whatever state the layout gives them.
        context?.let { ctx ->
            val carplayEnabled = CarLink.isCarplayEnabled
            val wirelessInstalled = CarLink.isWirelessCarlinkInstalled
            // The controls are enabled only when CarPlay is enabled and wireless carlink is not
            // installed. The message is "not supported", then "activated", then "inactivated", in
            // that order of precedence. Example: CarPlay on with wireless installed shows the
            // activated message on disabled controls.
            val available = carplayEnabled && !wirelessInstalled
            activeLayout.isEnabled = available
            wirelessActiveTitle.isEnabled = available
            wiredState.isEnabled = available

            wiredState.text = when {
                !carplayEnabled -> ctx.getText(app.carlink.ResourceIds.not_supprot_carplay)
                wirelessInstalled -> ctx.getText(app.carlink.ResourceIds.activated_msg)
                else -> ctx.getText(app.carlink.ResourceIds.inactivated_msg)
            }

            val tintColor = if (available) app.carlink.ColorResources.itemColor else app.carlink.ColorResources.disenableitemColor
            // getColor(int, Theme) exists from API 23; older releases use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                wirelessActiveTitle.setTextColor(ctx.resources.getColor(tintColor, null))
            } else {
                wirelessActiveTitle.setTextColor(ctx.resources.getColor(tintColor))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                wiredState.setTextColor(ctx.resources.getColor(tintColor, null))
            } else {
                wiredState.setTextColor(ctx.resources.getColor(tintColor))
            }


            view.findViewById<TextView>(app.carlink.IdRes.version_name_tv)
                .text = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName.toString()
        }


        val backButton:View?  = view.findViewById<View>(app.carlink.IdRes.back_iv)
        backButton?.setOnClickListener(
            ui.SettingsClickListener(
            this,
            0
        ))


        val carLogoSettings = view.findViewById<View>(app.carlink.IdRes.car_mark_settings)
        carLogoSettings?.let {
            // The entry is hidden unless isShowCarplayMsg is set, but its click listener is
            // attached either way.
            if (!CarLink.isShowCarplayMsg) {
                carLogoSettings.visibility = View.GONE
            }
            carLogoSettings.setOnClickListener(ui.SettingsClickListener(this, 1))
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            view.findViewById<View>(app.carlink.IdRes.band_layout).visibility = View.GONE
        }

        // This runs last, so it can override the car_mark_settings visibility set above. Under
        // MainActivity, fps 128 hides both views. Otherwise logo_enable, which defaults to true,
        // keeps the entry, and false hides it.
        if (activity is MainActivity) {
            when {
                CarLink.me.fps == 128 -> {
                    view.findViewById<View>(app.carlink.IdRes.constraintLayout).visibility = View.GONE
                    view.findViewById<View>(app.carlink.IdRes.car_mark_settings).visibility = View.GONE
                }
                ModelUtils.getBooleanProperty("sys.carlink.logo_enable", true) -> {}
                else -> view.findViewById<View>(app.carlink.IdRes.car_mark_settings)
                    .visibility = View.GONE
            }
        }

        // Called last so the logo view already exists when the update is posted.
        refreshCarLogo()
    }


    companion object {
        const val DEFAULT_MODE = 0
    }
}
