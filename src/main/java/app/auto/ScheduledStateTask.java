/*
 * Runnable that calls controller.dispatchKeyEvent with its stored mode, the constant 1, the
 * current uptime and the delay given at construction.
 */
package app.auto;

import android.os.SystemClock;

public final class ScheduledStateTask implements Runnable {
    public ScheduledStateTask(AutoController autoController, int mode, long delayMillis) {
        this.controller = autoController;
        this.mode = mode;
        this.delayMillis = delayMillis;
    }

    public final AutoController controller;
    public final int mode;
    public final long delayMillis;

    public final void run() {
        this.controller.dispatchKeyEvent(this.mode, 1, SystemClock.uptimeMillis(), delayMillis);
    }
}
