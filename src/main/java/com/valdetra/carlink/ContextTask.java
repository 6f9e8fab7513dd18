package com.valdetra.carlink;

import android.content.ContextWrapper;

import androidx.lifecycle.LiveData;

import app.audio.CarplayServer;
import app.audio.VideoReceiver;

import app.ipc.KeepAliveConnection;

import app.util.Logger;

/**
 * The taskId picks which action runs. For ids 0 to 2, context must be a CarLinkService, and for
 * any other id a MainActivity; otherwise the cast throws ClassCastException.
 */
public final class ContextTask implements Runnable {
    public final int taskId;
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
                // Carplay is initialised only when both dimensions are non-zero and carplayOption
                // holds a value. In every other case this task does nothing.
                if (carLinkService.carPlayWidth != 0 && carLinkService.carPlayHeight != 0) {
                    Integer num = (Integer) CarLinkService.getCarLink().getAppModel().carplayOption.getValue();
                    if (num != null) {
                        carLinkService.initCarplay(carLinkService.carPlayWidth, carLinkService.carPlayHeight, num.intValue(), new CarLinkService$initHandler$1$run$1$1(carLinkService));
                        break;
                    }
                }
                break;
            case 1:
                CarLink carLink = CarLink.instance;
                if (carLink == null) {
                    t.b_2.B("me");
                    throw null;
                }
                // Navi counts as focused only when the value is exactly TRUE. A null or FALSE
                // value releases focus on the session, if there is one.
                boolean naviFocused = t.b_2.a(carLink.getAppModel().naviFocus.getValue(), Boolean.TRUE);
                if (!naviFocused) {
                    CarplayServer carplayServer = ((CarLinkService) contextWrapper).carPlaySession;
                    if (carplayServer != null) {
                        carplayServer.releaseNaviFocus();
                    }
                }
                if (CarLink.instance == null) {
                    t.b_2.B("me");
                    throw null;
                }
                // The focus state is sent as 1 or 0 in command 157, and only when codec mixing is
                // not allowed.
                if (!CarLink.isCodecMixAllowed()) {
                    KeepAliveConnection.dispatchCommand(((CarLinkService) contextWrapper).getAutoServer(), 0, 157, new int[]{naviFocused ? 1 : 0}, null, 24);
                    break;
                }
                break;
            case 2:
                VideoReceiver videoReceiver = ((CarLinkService) contextWrapper).reinitCarplay;
                if (videoReceiver != null) {
                    videoReceiver.stopReceiver();
                    break;
                }
                break;
            default:
                CarLink carLink2 = CarLink.instance;
                if (carLink2 == null) {
                    t.b_2.B("me");
                    throw null;
                }
                LiveData cutState = carLink2.getAppModel().cutState;
                MainActivity mainActivity = (MainActivity) contextWrapper;
                cutState.observe(mainActivity, mainActivity.cutObserver);
                break;
        }
    }
}
