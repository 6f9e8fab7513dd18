/*
 * Layout listener that reads the activity root's width and height, logs them, removes itself so it
 * acts on one layout pass only, and hands the size to the bound service's setCarPlaySize. Both
 * type branches do the same work and differ only in the log label. If no service is bound at that
 * moment the size is dropped and not sent later.
 */
package app.carlink;

import android.view.ViewTreeObserver;

import app.util.Logger;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.MainActivity;

public final class RootSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int type;
    public final MainActivity activity;

    public RootSizeListener(MainActivity mainActivity, int type) {
        this.type = type;
        activity = mainActivity;
    }

    @Override
    public final void onGlobalLayout() {
        switch (type) {
            case 0: {
                Logger.logError("HDL", "root size: " + activity.getRoot().getWidth() + "  " + activity.getRoot().getHeight());

                // Removal happens before the service call, so a later layout pass triggered by
                // that call cannot re-enter this listener.
                activity.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CarLinkService service2 = MainActivity.getService();
                if (service2 != null) {
                    service2.setCarPlaySize(activity.getRoot().getWidth(), activity.getRoot().getHeight());
                }
                return;
            }

            default: {
                Logger.logError("HDL", "decorView size: " + activity.getRoot().getWidth() + "  " + activity.getRoot().getHeight());
                activity.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CarLinkService service = MainActivity.getService();
                if (service != null) {
                    service.setCarPlaySize(activity.getRoot().getWidth(), activity.getRoot().getHeight());
                }
                return;
            }
        }
    }
}
