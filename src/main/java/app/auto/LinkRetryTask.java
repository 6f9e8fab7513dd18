/*
 * Runnable with two modes chosen by its constructor. Mode 0 polls the link state on the
 * CarLinkService main handler: while CarLink.me.getMode() is 4 it re-posts itself every 900 ms,
 * and once the count reaches its limit it posts the controller's stopTask. Mode 1 passes
 * requestType to the fragment's navigation focus manager.
 */
package app.auto;

import android.os.Handler;
import android.util.Log;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;

public final class LinkRetryTask implements Runnable {

    public final Object target;
    public final int requestType;
    public final int mode;

    public LinkRetryTask(AutoController autoController){
        this.mode = 0;
        this.target = autoController;
        this.requestType = 0x3c;
    }

    public LinkRetryTask(AppMessageHandler appMessageHandler, int requestType) {
        this.mode = 1;
        this.target = appMessageHandler;
        this.requestType = requestType;
    }

    @Override
    public final void run() {
        // Mode 0 comes from the AutoController constructor; any other mode takes the navigation
        // focus path.
        switch (this.mode) {
            case 0:
            {

                AutoController autoController;
                CarLinkService carLinkService;
                Handler mainHandler;
                autoController = (AutoController)this.target;
                int i = 0;
                carLinkService = autoController.getCarLinkService();
                // Without a service there is no handler to post on, so polling stops here.
                if (carLinkService == null) {
                    return;
                }
                Log.i("Auto", "Wirelessed Auto linking ----->>>  linkState: " + CarLink.me.getMode() + " cnt :" + autoController.retryCount);
                mainHandler = carLinkService.mainHandler;
                // Removing any pending copy first keeps at most one retry of this runnable queued,
                // even when run is also called directly.
                mainHandler.removeCallbacks(this);
                if (CarLink.me.getMode() == 4) {
                    i = autoController.retryCount;
                    // Example: if the mode stays 4, runs at counts 0 to 59 re-post, giving 60
                    // waits of 900 ms. The run at count 60 resets the count and posts stopTask 500
                    // ms later, about 54.5 s after the first run. A count above 60 posts nothing.
                    if (i < 60) {
                        autoController.retryCount = i + 1;
                        mainHandler.postDelayed(this, 900L);
                    } else if (i == 60) {
                        autoController.retryCount = 0;
                        StateUpdateTask stateUpdateTask = autoController.stopTask;
                        mainHandler.removeCallbacks(stateUpdateTask);
                        mainHandler.postDelayed(stateUpdateTask, 500L);
                    }
                } else if (CarLink.me.getMode() == 5) {
                    // Mode 5 clears the count so the next wait starts from zero; any other mode
                    // ends polling without resetting it.
                    autoController.retryCount = 0;
                }
                return;
            }
            default:
                ((AppMessageHandler)this.target).fragment.navigationFocusManager.handleNavigationFocusRequest(this.requestType);
                break;
        }

        return;
    }
}
