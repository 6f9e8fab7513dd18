/*
 * Runs one of several deferred actions against a service or an activity, chosen by the integer
 * fixed at construction, so one Runnable class can be posted for different jobs. Ids 0 to 2 cast
 * the wrapped context to CarLinkService and any other id casts it to MainActivity, so a mismatched
 * pair fails with ClassCastException when run. Shared state is read from the CarLink.me singleton
 * and its app model; cases 1 and default throw an uninitialized-property exception when that
 * singleton is unset.
 */
package com.valdetra.carlink;

import kotlin.jvm.internal.Intrinsics;
import android.content.ContextWrapper;

import androidx.lifecycle.LiveData;

import app.audio.CarplayServer;
import app.audio.VideoReceiver;

import app.ipc.KeepAliveConnection;

import app.util.Logger;

public final class ContextTask implements Runnable {
    /**
     * Selects the branch in run(): 0, 1 and 2 have their own cases and every other value,
     * negatives included, falls to the default.
     */
    public final int taskId;
    /**
     * Must be a CarLinkService for ids 0 to 2 and a MainActivity for any other id, because run()
     * casts it without checking.
     */
    public final ContextWrapper context;

    public ContextTask(ContextWrapper contextWrapper, int taskId) {
        this.taskId = taskId;
        this.context = contextWrapper;
    }

    @Override
    public final void run() {
        int id = this.taskId;
        ContextWrapper contextWrapper = this.context;
        switch (id) {
            case 0:
                CarLinkService carLinkService = (CarLinkService) contextWrapper;
                Logger.logError("HDL", "===================>>  initHandler  " + carLinkService.carPlayWidth + " " + carLinkService.carPlayHeight + " ");
                // A zero width or height means there is no usable size yet, so CarPlay is not
                // initialised and the task ends without effect.
                if (carLinkService.carPlayWidth != 0 && carLinkService.carPlayHeight != 0) {
                    Integer num = (Integer) CarLink.me.getAppModel().leftHandDrive.getValue();
                    // The LiveData may hold no value yet; with a null drive-side value
                    // initialisation is skipped as well.
                    if (num != null) {
                        carLinkService.initCarplay(carLinkService.carPlayWidth, carLinkService.carPlayHeight, num.intValue(), new DelayedCheckCallback(carLinkService));
                        break;
                    }
                }
                break;
            case 1:
                CarLink carLink = CarLink.me;
                if (carLink == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                // Only an explicit TRUE counts, so a null or FALSE value both lead to releasing
                // the focus below.
                boolean naviFocused = Intrinsics.areEqual(carLink.getAppModel().audioActive.getValue(), Boolean.TRUE);
                if (!naviFocused) {
                    CarplayServer carplayServer = ((CarLinkService) contextWrapper).carPlaySession;
                    if (carplayServer != null) {
                        carplayServer.releaseNaviFocus();
                    }
                }
                if (CarLink.me == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                // The command is sent only when codec mixing is not allowed; its single int
                // argument is 1 when the audio flag was TRUE and 0 otherwise.
                if (!CarLink.isCodecMixAllowed()) {
                    KeepAliveConnection.dispatchCommand(((CarLinkService) contextWrapper).getAutoServer(), 0, 157, new int[]{naviFocused ? 1 : 0}, null, 24);
                    break;
                }
                break;
            case 2:
                VideoReceiver videoReceiver = ((CarLinkService) contextWrapper).videoReceiver;
                // There is nothing to stop when no receiver has been created.
                if (videoReceiver != null) {
                    videoReceiver.stopReceiver();
                    break;
                }
                break;
            default:
                CarLink carLink2 = CarLink.me;
                if (carLink2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                LiveData cutState = carLink2.getAppModel().cutEvent;
                MainActivity mainActivity = (MainActivity) contextWrapper;
                // The activity is passed as lifecycle owner, so LiveData delivers events only
                // while it is active and drops the observer once it is destroyed.
                cutState.observe(mainActivity, mainActivity.cutObserver);
                break;
        }
    }
}
