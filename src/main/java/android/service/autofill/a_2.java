package android.service.autofill;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

import app.carlink.IdRes;
import app.popup.PopupWindowCompat;

import common.ModelUtils;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.fragment.SettingsFragment;

/**
 * With a SettingsFragment: the frame-rate choice, saved as the "fps" preference (20, the default,
 * 60). With a popup: its "don't show again" box, handed to the popup's dismiss action.
 */
public final class a_2 implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    public final Object owner;

    public a_2(SettingsFragment fragment) {
        this.owner = fragment;
    }

    public a_2(PopupWindowCompat window) {
        this.owner = window;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int fps;
        if (checkedId == IdRes.fps_low) {
            fps = 20;
        } else if (checkedId == IdRes.fps_high) {
            fps = 60;
        } else {
            fps = ModelUtils.fpsDefault;
        }
        CarLink.me.sharedUtils.getPrefs().edit().putInt("fps", fps).apply();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ((PopupWindowCompat) owner).checked = isChecked;
    }
}
