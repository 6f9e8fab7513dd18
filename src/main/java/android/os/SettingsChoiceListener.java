package android.os;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

import app.carlink.IdRes;
import app.ipc.KeepAliveConnection;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;

/**
 * The settings screen's choice listeners, by id: 14 microphone channel (persist.lsec.cp.micLR:
 * 0 none, 1 right, 2 left), 15 Wi-Fi AP band (persist.lsec.carlink.apband: 0 5 GHz, 1 2.4 GHz),
 * 16 the automatic wireless connection switch, a toolkit option (module 0, code 166; the toolkit
 * answers with update 166, which CarLinkService keeps as the model's autoWireless).
 */
public final class SettingsChoiceListener implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    public final int id;

    public SettingsChoiceListener(int id) {
        this.id = id;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (id) {
            case 14:
                if (checkedId == IdRes.noise_null) {
                    SystemProperties.set("persist.lsec.cp.micLR", "0");
                } else if (checkedId == IdRes.noise_right) {
                    SystemProperties.set("persist.lsec.cp.micLR", "1");
                } else if (checkedId == IdRes.noise_left) {
                    SystemProperties.set("persist.lsec.cp.micLR", "2");
                }
                break;
            case 15:
                if (checkedId == IdRes.apband_5g) {
                    SystemProperties.set("persist.lsec.carlink.apband", "0");
                } else if (checkedId == IdRes.apband_2_4g) {
                    SystemProperties.set("persist.lsec.carlink.apband", "1");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        CarLinkService service = CarLink.me.getService();
        if (id == 16 && service != null) {
            KeepAliveConnection.dispatchCommand(service.getAutoServer(), 0, 166, new int[]{isChecked ? 1 : 0}, null, 24);
        }
    }
}
