/*
 * Runnable that starts the wired session's launch only while CarLink reports the session active
 * and the controller's launchMode is still negative. With autoLaunch set it first sets launchMode
 * to 1. It then starts at once if the fragment's surface is already sized, defers to a
 * SurfaceLayoutListener if not, or marks the fragment pending if it has no view. linkMode 2 is
 * posted in each of those paths.
 */
package app.carlink;

import android.hardware.usb.UsbDevice;
import android.view.SurfaceView;
import android.view.View;

import app.auto.AutoController;
import app.auto.SurfaceLayoutListener;
import app.util.Logger;
import com.google.android.projection.sink.R;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.auto.AutoFragment;

public final class WiredAutoStarter
implements Runnable {
    public final boolean autoLaunch;

    public WiredAutoStarter(boolean bl) {
        this.autoLaunch = bl;
    }

    @Override
    public final void run() {
        AutoController controller = AutoController.instance;
        if (CarLink.me.isCarPlayActive()) {
            Logger.logError("HDL", "wiredAutoStart ===================>> old mLaunchMode : " + controller.launchMode);
            // A launchMode of 0 or more means a mode was already chosen, and the run does nothing.
            if (controller.launchMode < 0) {
                if (this.autoLaunch) {
                    controller.launchMode = 1;
                }
                AutoFragment fragment = controller.fragment;
                View view = fragment.getView();
                UsbDevice device = AutoController.instance.findUsbDevice();
                // If the fragment has no view yet, the start is marked pending; onViewCreated runs
                // it, looking the device up again.
                if (view == null) {
                    fragment.pendingFormatInit = true;
                } else {
                    // A missing surface leaves nothing started or pending, though linkMode 2 is
                    // still posted below.
                    View surf = (SurfaceView) fragment.getView().findViewById(R.id.surface);
                    if (surf != null) {
                        // Both sizes must be positive; a zero-sized surface waits for its next
                        // layout, which receives the device found above.
                        if (surf.getWidth() > 0 && surf.getHeight() > 0) {
                            Logger.logError("Auto", "----------------fmt startMode");
                            AutoController.instance.switchLaunchMode(1);
                        } else {
                            surf.getViewTreeObserver().addOnGlobalLayoutListener(new SurfaceLayoutListener(fragment, device));
                        }
                    }
                }
                CarLink.me.getAppModel().linkMode.postValue(2);
            }
        }
    }
}
