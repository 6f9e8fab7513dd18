/*
 * Future callback for opening the Wi-Fi access point. A failure is only logged. A success clears
 * controller.wirelessActive, cancels any earlier scheduled future, schedules the
 * StartProjectionTask on the executor after 1000 ms and stores the new future on the controller.
 * The fields are plain Objects and are cast back when used.
 */
package app.auto;

import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

//wifi-ap打开的结果

public final class WifiApFutureCallback implements FutureCallback {

    public final Object         controller;
    public final Object          executor;
    public final Object          task;

    public WifiApFutureCallback(Method executor, Method task, Method controller) {
        this.executor = executor;
        this.task = task;
        this.controller = controller;
    }

    public WifiApFutureCallback(AutoController autoCon, ListeningScheduledExecutorService executorService, StartProjectionTask startProjectionTask) {
        this.controller = autoCon;
        this.executor = executorService;
        this.task = startProjectionTask;
    }


    public final void onFailure(Throwable throwable) {
        Log.e("Auto", "Failed to open wifi ap ", throwable);
    }

    public final void onSuccess(Object result) {
        //wifi-ap 打开成功
        Log.i("Auto", "----------------------->>>>  wifi ap opened ");
        AutoController controller = (AutoController)this.controller;
        controller.wirelessActive = false;
        if (controller.scheduledFuture != null) {
            // Cancelling the earlier future with interrupt stops two successes from both starting
            // projection; the newer success starts the 1 s wait again.
            controller.scheduledFuture.cancel(true);
        }
        controller.scheduledFuture = ((ListeningScheduledExecutorService)this.executor).schedule((StartProjectionTask)this.task, 1000L, TimeUnit.MILLISECONDS);
    }
}
