/*
 * Forwards any value or reacts to observed integer states, depending on the kind and target object
 * given at construction. Kind 0 hands the value to a UnaryFunction. Kind 1 treats it as a phone
 * state and switches fragments in, or finishes, a MainActivity. Every other kind treats it as a
 * link state and updates a LogoFragment's connecting animation, message text and notice views.
 * Each branch casts the target without checking, so it must match the kind. Phone values 2, 5 and
 * 8 also depend on CarLink.me.getState(), and for them only link states 1 and 2 lead to a UI
 * change.
 */
package app.carlink;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.MainActivity;
import com.valdetra.carlink.MainActivityTask;
import com.valdetra.carlink.R;
import com.valdetra.carlink.fragment.LogoFragment;

import app.audio.CarplayServer;
import app.reflect.ReflectionHelper;
import app.util.Logger;
import functional.UnaryFunction;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;

public final class LinkStateObserver implements Observer {
    public final int kind;
    public final Object target;

    public LinkStateObserver(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        boolean z;
        AnimationDrawable animationDrawable;
        View view = null;
        switch (this.kind) {
            case 0:
                UnaryFunction unaryFunction = (UnaryFunction) this.target;
                ArrayList arrayList = CarLinkService.wirelessCarApps;
                // Passes the value through unchanged, so any type or null reaches the function.
                unaryFunction.invoke(obj);
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) this.target;
                int intValue = ((Integer) obj).intValue();
                StringBuilder append = new StringBuilder().append("MainActivity handlePhoneState ============>>> linkType:").append(CarLink.me.getState()).append("  state : ");
                Logger.logError("HDL", append.append(intValue).toString());
                // Every inner branch returns, so kind 1 never falls through to the LogoFragment
                // handling below. Values 1, 9 and any unlisted value do nothing.
                int state = CarLink.me.getState();
                switch (intValue) {
                    case 1:
                    case 9:
                    default:
                        return;
                    case 2:
                        // Value 2 finishes the activity for link state 1 and posts
                        // MainActivityTask 6 after 500 ms for link state 2. Other link states are
                        // ignored.
                        if (state != 1) {
                            if (state != 2) {
                                return;
                            }
                            mainActivity.getHandler().postDelayed(new MainActivityTask(mainActivity, 6), 500L);
                            return;
                        }
                        mainActivity.finish();
                        return;
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                        // Only value 3 with the UI ready marks the service as calling. All four
                        // values then show the logo fragment, even when MainActivity.getService()
                        // returns null.
                        if (intValue == 3 && CarLink.me.ready) {
                            CarLinkService service = MainActivity.getService();
                            if (service != null) {
                                service.setCalling(true);
                            }
                        }
                        mainActivity.showLogoFragment();
                        return;
                    case 5:
                        // Value 5 clears the calling flag when ready, then picks a fragment by
                        // link type. Type 2 shows the auto fragment; type 1 shows the session
                        // fragment and sends command 223 with the mute flag as 1 or 0.
                        if (CarLink.me.ready) {
                            CarLinkService service2 = MainActivity.getService();
                            if (service2 != null) {
                                service2.setCalling(false);
                            }
                        }
                        if (state != 1) {
                            if (state != 2) {
                                return;
                            }
                            mainActivity.switchFragment(mainActivity.getAutoFragment());
                            return;
                        }
                        Logger.logError("HDL", "handlePhoneState ============>>> linkType:" + CarLink.me.getState() + "  state : " + intValue + "  show carplayFragment");
                        mainActivity.switchFragment(mainActivity.getCarplayFragment());
                        CarLinkService service3 = MainActivity.getService();
                        CarplayServer carplayServer = service3 != null ? service3.carPlaySession : null;
                        // Without a service or session, only the fragment switch happens.
                        if (carplayServer == null) {
                            return;
                        }
                        carplayServer.sendCommand(223, null, new int[]{CarLink.me.isMuted() ? 1 : 0});
                        return;
                    case 8:
                        // Value 8 reverses value 2's pattern: link state 1 shows the logo fragment
                        // and link state 2 finishes the activity.
                        if (state != 1) {
                            if (state != 2) {
                                return;
                            }
                            mainActivity.finish();
                            return;
                        }
                        mainActivity.showLogoFragment();
                        return;
                }
            default:
                LogoFragment logoFragment = (LogoFragment) this.target;
                int i = LogoFragment.DEFAULT;
                int intValue2 = ((Integer) obj).intValue();
                // The first switch only drives the connecting image and the second only sets text
                // or notice views. States 7 and 254 change only the animation.
                switch (intValue2) {
                    case 4:
                    case 6:
                    case 7:
                    case 254:
                        // Make sure the connecting animation is loaded and running
                        ImageView imageView = logoFragment.connectingIv;
                        // The animation is rebuilt only when the view holds no AnimationDrawable,
                        // so a repeated state keeps the running one instead of restarting it.
                        if (imageView != null) {
                            Drawable drawable2 = imageView.getDrawable();
                            if (drawable2 instanceof AnimationDrawable) {
                                animationDrawable = (AnimationDrawable) drawable2;
                            } else {
                                animationDrawable = null;
                            }
                            if (animationDrawable == null) {
                                // The skin property is read reflectively through
                                // SystemProperties.getBoolean with false as the default. A null
                                // result also counts as false, and a true value takes precedence
                                // over the device type.
                                Boolean universalSkin = (Boolean) ReflectionHelper.invokeStatic("android.os.SystemProperties", null, "getBoolean", new Class[]{String.class, Boolean.TYPE}, "sys.carlink.universal_skin", Boolean.FALSE);
                                int animRes;
                                if (universalSkin != null ? universalSkin.booleanValue() : false) {
                                    animRes = DrawableRes.connectting_anim;
                                } else if (ArraysKt.contains(new int[]{131}, logoFragment.deviceType)) {
                                    animRes = DrawableRes.connectting_anim_dd;
                                } else if (ArraysKt.contains(new int[]{112, 140}, logoFragment.deviceType)) {
                                    animRes = DrawableRes.connectting_anim_yuf;
                                } else if (ArraysKt.contains(new int[]{95}, logoFragment.deviceType)) {
                                    animRes = DrawableRes.connectting_anim_tzy2;
                                } else {
                                    animRes = DrawableRes.connectting_anim;
                                }
                                imageView.setImageResource(animRes);
                                Drawable drawable3 = imageView.getDrawable();
                                if (drawable3 instanceof AnimationDrawable) {
                                    animationDrawable = (AnimationDrawable) drawable3;
                                } else {
                                    animationDrawable = null;
                                }
                            }
                            // The animation is started only if it is not already running, and this
                            // is skipped when the chosen resource is not an AnimationDrawable.
                            if (animationDrawable != null && !animationDrawable.isRunning()) {
                                animationDrawable.start();
                            }
                        }
                        break;
                    case 3:
                    case 5:
                    case 9:
                        // Stop the animation and show the static frame
                        ImageView imageView2 = logoFragment.connectingIv;
                        if (imageView2 != null) {
                            Drawable drawable4 = imageView2.getDrawable();
                            if (drawable4 instanceof AnimationDrawable) {
                                animationDrawable = (AnimationDrawable) drawable4;
                            } else {
                                animationDrawable = null;
                            }
                            // A running animation is stopped, then the still frame is chosen by
                            // the same skin and device type tests, so it matches the animation
                            // family used while connecting.
                            if (animationDrawable != null && animationDrawable.isRunning()) {
                                animationDrawable.stop();
                            }
                            Boolean universalSkin2 = (Boolean) ReflectionHelper.invokeStatic("android.os.SystemProperties", null, "getBoolean", new Class[]{String.class, Boolean.TYPE}, "sys.carlink.universal_skin", Boolean.FALSE);
                            int frameRes;
                            if (universalSkin2 != null ? universalSkin2.booleanValue() : false) {
                                frameRes = DrawableRes.connectting_07;
                            } else if (ArraysKt.contains(new int[]{131}, logoFragment.deviceType)) {
                                frameRes = DrawableRes.connectting_dd_00;
                            } else if (ArraysKt.contains(new int[]{112, 140}, logoFragment.deviceType)) {
                                frameRes = DrawableRes.wait_connect_yf;
                            } else if (ArraysKt.contains(new int[]{95}, logoFragment.deviceType)) {
                                frameRes = DrawableRes.connectting_tzy_00142;
                            } else {
                                frameRes = DrawableRes.connectting_07;
                            }
                            imageView2.setImageResource(frameRes);
                        }
                        break;
                }
                switch (intValue2) {
                    case 3:
                        // State 3 also resets the link type property to "0" alongside the waiting
                        // text.
                        SystemProperties.set("sys.carlink.type", "0");
                        logoFragment.getMsgTv().setText(logoFragment.getString(R.string.link_waitting));
                        break;
                    case 4:
                        View helpMsgLayout = logoFragment.helpMsgLayout;
                        // Visibility 0 and 8 are View.VISIBLE and View.GONE, so the help layout is
                        // hidden only if it is currently shown.
                        if (helpMsgLayout != null && helpMsgLayout.getVisibility() == 0) {
                            helpMsgLayout.setVisibility(8);
                        }
                        String string = logoFragment.getString(R.string.link_loading);
                        logoFragment.getMsgTv().setText(string);
                        break;
                    case 5:
                        logoFragment.getMsgTv().setText(logoFragment.getString(R.string.link_connected));
                        break;
                    case 6:
                        logoFragment.getMsgTv().setText(logoFragment.getString(R.string.link_authenticated));
                        break;
                    case 9:
                        View view2 = logoFragment.getView();
                        if (view2 != null) {
                            view = view2.findViewById(R.id.no_support_carplay_tv);
                        }
                        // The no-support view is made visible only when the fragment has a view,
                        // the view is found and it is not already visible.
                        if (view == null || view.getVisibility() != 0) {
                            z = false;
                        } else {
                            z = true;
                        }
                        if (!z && view != null) {
                            view.setVisibility(0);
                            break;
                        }
                        break;
                }
                // This is logged for every state, including ones neither switch handles.
                StringBuilder sb = new StringBuilder("=============>>>>LogoFragment handleLinkState  state: ");
                sb.append(intValue2);
                sb.append(" getString: ");
                sb.append(logoFragment.getString(R.string.link_loading));
                Logger.logError("HDL", sb.toString());
                return;
        }
    }
}
