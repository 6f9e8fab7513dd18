/*
 * Runnable whose state picks an update to the shared app model. State 0 posts link type 2 with
 * link state 5, and state 1 posts type 2 with state 4. State 2 resets to disconnected: launch mode
 * -1, retries cancelled, state 3 and type 0. Any other value restarts wireless unless the mode is
 * 5.
 */
package app.auto;

import android.util.Log;

import com.valdetra.carlink.CarLink;

public final class StateUpdateTask implements Runnable {
    public final int state;
    public final AutoController controller;

    public StateUpdateTask(AutoController autoController, int state) {
        this.state = state;
        this.controller = autoController;
    }

    @Override
    public final void run() {
        switch (this.state) {
            case 0 :
                CarLink.me.getAppModel().linkType.postValue(2);
                CarLink.me.getAppModel().linkState.postValue(5);
                break;
            case 1 :
                CarLink.me.getAppModel().linkType.postValue(2);
                CarLink.me.getAppModel().linkState.postValue(4);
                break;
            case 2 :
                Log.w("Auto", "=================>>> updateState2DisConnected");
                // Only a non-negative launch mode is reset; a value already below zero is kept.
                if (this.controller.launchMode >= 0) {
                    this.controller.launchMode = -1;
                }
                CarLink.me.getAppModel().launchMode.postValue(-1);
                this.controller.cancelRetry();
                CarLink.me.getAppModel().linkState.postValue(3);
                CarLink.me.getAppModel().linkType.postValue(0);
                break;
            default :
                // In mode 5 nothing is done; otherwise wireless is stopped, given 100 ms, then
                // started again and the connection is restarted.
                if (CarLink.me.getMode() != 5) {
                    this.controller.stopWireless();
                    try {
                        // The sleep blocks the calling thread for 100 ms; an interrupt only prints
                        // the trace, and the restart goes on.
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.controller.autoStartWireless();
                    this.controller.restartConnection();
                }

        }

    }
}
