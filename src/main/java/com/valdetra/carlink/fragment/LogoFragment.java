/*
 * Builds a screen whose message starts as the link_waitting string, with its layout chosen from a
 * system property and from CarLink's getFps value, which it stores in deviceType. onCreateView
 * records deviceType, picks and inflates the layout and starts observing carState with a
 * LinkStateObserver. onViewCreated then uses deviceType to set the background, the
 * supported-connection text and which buttons show. The observer stays registered until onDestroy,
 * and onResume sets CarLink.me.ready each time the fragment resumes.
 */
package com.valdetra.carlink.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.MainActivity;

import app.carlink.LinkStateObserver;
import app.carlink.ColorResources;
import app.carlink.IdRes;
import app.carlink.LayoutRes;
import app.carlink.ResourceIds;

import ui.FragmentClickListener;
import ui.ViewToggleListener;
import ui.ServiceCommandListener;

import app.reflect.ReflectionHelper;

import common.ModelUtils;
import kotlin.collections.ArraysKt;

public final class LogoFragment extends Fragment {
    public static final int DEFAULT = 0;
    public View helpMsgLayout;
    public TextView msgTv;
    public ImageView connectingIv;
    public int deviceType;
    /**
     * Kept in a field so onDestroy removes the same instance that was registered.
     */
    public final LinkStateObserver observer;

    public LogoFragment() {
        new Handler();
        // 95 holds only until onCreateView replaces it with the getFps value.
        this.deviceType = 95;
        this.observer = new LinkStateObserver(this, 2);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int fps = CarLink.me.getFps();
        // Set before the host check, so onViewCreated sees the getFps value even outside
        // MainActivity.
        this.deviceType = fps;
        int carMarkLayout;
        if (getActivity() instanceof MainActivity) {
            Class[] parameTypes = {String.class, boolean.class};
            // Read by reflection with false as the default; a null result counts as false.
            Boolean result = (Boolean) ReflectionHelper.invokeStatic("android.os.SystemProperties", null, "getBoolean", parameTypes, "sys.carlink.universal_skin", Boolean.FALSE);
            boolean isUniversal = (result == null) ? false : result;
            // The universal skin overrides every match: 131 selects dudu, 112 or 140 yuf, 95 tzy2,
            // and any other value the default.
            if (isUniversal) {
                carMarkLayout = LayoutRes.logo_fragment;
            } else if (ArraysKt.contains(new int[]{131}, this.deviceType)) {
                carMarkLayout = LayoutRes.logo_fragment_dudu;
            } else if (ArraysKt.contains(new int[]{112, 140}, this.deviceType)) {
                carMarkLayout = LayoutRes.logo_fragment_yuf;
            } else if (ArraysKt.contains(new int[]{95}, this.deviceType)) {
                carMarkLayout = LayoutRes.logo_fragment_tzy2;
            } else {
                carMarkLayout = LayoutRes.logo_fragment;
            }
        } else {
            carMarkLayout = LayoutRes.logo_fragment;
        }
        // The fragment itself, not its view, is the lifecycle owner; the second observe in
        // onViewCreated with the same owner and observer is ignored by LiveData.
        CarLink.me.getAppModel().carState.observe(this, this.observer);
        return inflater.inflate(carMarkLayout, container, false);
    }

    @Override
    public final void onDestroy() {
        // Removes the observer before super.onDestroy, pairing with the observe calls.
        CarLink.me.getAppModel().carState.removeObserver(this.observer);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set on every resume; nothing in this fragment clears it.
        CarLink.me.ready = true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View view_logo_layout = view.findViewById(IdRes.logo_layout);
        // A solid background needs sys.carlink.solid_bk plus either the universal skin or a
        // deviceType outside 95, 112 and 140; 131 is not in that list, so its layout can get it.
        if ((ModelUtils.getBooleanProperty("sys.carlink.universal_skin", false) || !ArraysKt.contains(new int[]{95, 112, 140}, deviceType))
                && ModelUtils.getBooleanProperty("sys.carlink.solid_bk", false)) {
            view_logo_layout.setBackgroundResource(ColorResources.background_color_common);
        }
        connectingIv = (ImageView) view.findViewById(IdRes.connecting_iv);
        View msgView = view.findViewById(IdRes.msg_tv);
        msgTv = (TextView) msgView;
        getMsgTv().setText(getString(ResourceIds.link_waitting));
        View settingBtn = view.findViewById(IdRes.setting_iv);
        // Used without a null check, so every layout chosen above needs setting_iv.
        settingBtn.setOnClickListener(new FragmentClickListener(this, 0));
        View backView = view.findViewById(IdRes.back_iv);
        if (backView != null) {
            backView.setOnClickListener(new FragmentClickListener(this, 1));
        }
        TextView support_msg = (TextView) view.findViewById(IdRes.support_msg);
        if (support_msg != null) {
            boolean carplayEnabled = CarLink.isCarplayEnabled();
            // The wireless title is added only after the wired one, so it also needs
            // carplayEnabled; deviceType 41 never gets it.
            boolean wirelessEnabled = CarLink.isWirelessCarlinkInstalled() && this.deviceType != 41;
            String supportText = getString(ResourceIds.android_auto_title);
            if (carplayEnabled) {
                // Example: with both enabled, the text reads the Android Auto title, the wired
                // CarPlay title and the wireless CarPlay title, joined by " + ".
                supportText = android.accessibilityservice.StringConcat.builderOf(supportText, " + ").append(getString(ResourceIds.wire_carplay_title)).toString();
                if (wirelessEnabled) {
                    supportText = android.accessibilityservice.StringConcat.builderOf(supportText, " + ").append(getString(ResourceIds.wireless_carplay_title)).toString();
                }
            }
            // deviceType 128 shows only the wireless CarPlay title, whatever the flags.
            support_msg.setText(deviceType == 128 ? getString(ResourceIds.wireless_carplay_title) : supportText);
            // 8 is View.GONE; the text stays visible when isShowCarplayMsg is true or deviceType
            // is 41.
            if (!CarLink.isShowCarplayMsg() && deviceType != 41) {
                support_msg.setVisibility(8);
            }
        }
        // deviceType 41 also hides the settings button.
        if (deviceType == 41) {
            settingBtn.setVisibility(8);
        }
        View textView11 = view.findViewById(IdRes.textView11);
        TextView textView11_2 = textView11 instanceof TextView ? (TextView) textView11 : null;
        Paint paint = textView11_2 != null ? textView11_2.getPaint() : null;
        if (paint != null) {
            paint.setFakeBoldText(true);
        }
        View helpLayout = view.findViewById(IdRes.help_msg_layout);
        helpMsgLayout = helpLayout;
        if (helpLayout != null) {
            // The help panel starts GONE, and both toggle listeners act on it; help_msg_close and
            // help_iv are used without null checks once help_msg_layout exists.
            helpLayout.setVisibility(8);
            view.findViewById(IdRes.help_msg_close).setOnClickListener(new ViewToggleListener(helpLayout, 0));
            view.findViewById(IdRes.help_iv).setOnClickListener(new ViewToggleListener(helpLayout, 1));
        }
        View homeView = view.findViewById(IdRes.home_iv);
        ImageView homeIv = homeView instanceof ImageView ? (ImageView) homeView : null;
        if (homeIv != null) {
            homeIv.setOnClickListener(new ServiceCommandListener());
        }
        CarLink.me.getAppModel().carState.observe(this, this.observer);
    }

    public final TextView getMsgTv() {
        return msgTv;
    }
}
