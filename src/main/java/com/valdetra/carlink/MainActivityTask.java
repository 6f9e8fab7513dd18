/*
 * Runs one of eleven UI actions on a MainActivity, picked by the id fixed at construction, so the
 * activity can post one Runnable type for each job. Ids 0 to 9 have their own case and any other
 * id shows the carplay-disable popup. Several branches read the root view's width and height at
 * the moment they run, so the numbers they pass on reflect whatever layout has completed by then.
 * Popup branches store the window they create on the activity, in popupWindow or
 * secondPopupWindow, replacing any earlier reference held there.
 */
package com.valdetra.carlink;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.util.Size;

import app.auto.ProjectionSizeTask;

import app.carlink.LayoutRes;
import app.carlink.RootSizeListener;
import app.carlink.TimerDialogBinder;
import app.carlink.TimerDialogInitializer;

import app.util.Logger;

import app.widget.LayoutPopupWindow;

import com.valdetra.carlink.auto.AutoFragment;
import com.valdetra.carlink.fragment.CarplayFragment;

public final class MainActivityTask implements Runnable {
    /**
     * Chooses the branch in run(); any value outside 0 to 9 goes to the default popup.
     */
    public final int taskId;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int taskId) {
        this.taskId = taskId;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int id = this.taskId;
        MainActivity mainActivity = this.activity;
        switch (id) {
            case 0:
                // Throws if the activity is null; every branch repeats this check before touching
                // the activity.
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.getAutoFragment().onDisconnected();
                break;
            case 1:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // The flag is set before the bind call and stays true whatever bindService
                // returns.
                mainActivity.serviceBound = true;
                // The intent's action is the service class name and its package is pinned to this
                // app; the activity itself is passed as the ServiceConnection, so it receives the
                // connect and disconnect callbacks.
                Intent intent = new Intent(CarLinkService.class.getName());
                intent.setPackage(mainActivity.getPackageName());
                mainActivity.bindService(intent, mainActivity, 1);
                break;
            case 2:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Each run adds a new global layout listener built with the activity and 1; case 7
                // does the same with 0.
                mainActivity.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new RootSizeListener(mainActivity, 1));
                break;
            case 3:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                LayoutPopupWindow layoutPopupWindow = new LayoutPopupWindow(mainActivity, LayoutRes.timer_dialog_layout, new TimerDialogBinder(mainActivity), 20);
                // Set before showing so that dismissal runs the shared PropertyFlagSetter
                // instance.
                layoutPopupWindow.dismissAction = PropertyFlagSetter.INSTANCE;
                mainActivity.popupWindow = layoutPopupWindow;
                // Shown over the root view; cases 8, 9 and the default pass the same placement
                // arguments.
                layoutPopupWindow.showAtLocation(mainActivity.getRoot(), 17, 0, 30);
                break;
            case 4:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.updateCarplayVideoSize();
                break;
            case 5:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Logs the root size at the moment this runs, which is the size every step below
                // uses.
                Logger.logError("HDL", "MainActivity ============>>> 22 reLink:  " + mainActivity.getRoot().getWidth() + "  " + mainActivity.getRoot().getHeight());
                // When getService returns null the service size update is skipped, but the two
                // fragment checks below still run.
                CarLinkService service = MainActivity.getService();
                if (service != null) {
                    CarLink carLink = CarLink.me;
                    if (carLink == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    // Mode 3 resizes the CarPlay video directly, as case 4 does; any other mode
                    // hands the root size to the service as a pending size.
                    if (carLink.getMode() != 3) {
                        service.updatePendingSize(new Size(mainActivity.getRoot().getWidth(), mainActivity.getRoot().getHeight()));
                    } else {
                        mainActivity.updateCarplayVideoSize();
                    }
                }
                CarLink carLink2 = CarLink.me;
                if (carLink2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                if (carLink2.isAppConnected()) {
                    AutoFragment autoFragment = mainActivity.getAutoFragment();
                    int width = mainActivity.getRoot().getWidth();
                    int height = mainActivity.getRoot().getHeight();
                    // Only a fragment with a galIntegration gets a resize, posted 350 ms later on
                    // its main handler; width and height are captured now, so a layout change
                    // within those 350 ms is not reflected.
                    if (autoFragment.galIntegration != null) {
                        autoFragment.mainHandler.postDelayed(new ProjectionSizeTask(autoFragment, width, height, 1), 350L);
                    }
                }
                CarLink carLink3 = CarLink.me;
                if (carLink3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                if (carLink3.isAppRunning()) {
                    CarplayFragment carplayFragment = mainActivity.getCarplayFragment();
                    int width2 = mainActivity.getRoot().getWidth();
                    int height2 = mainActivity.getRoot().getHeight();
                    int carplayState = CarplayFragment.DEFAULT_STATE;
                    // Uses the same root width and height captured for this branch, with the third
                    // argument true.
                    carplayFragment.fixVideoSize(width2, height2, true);
                    break;
                }
                break;
            case 6:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Closes the activity; any bound service connection is handled by the activity's
                // own lifecycle code.
                mainActivity.finish();
                break;
            case 7:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Registers the same listener type as case 2 but with 0 instead of 1.
                mainActivity.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new RootSizeListener(mainActivity, 0));
                break;
            case 8:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Cases 8, 9 and the default differ only in layout and in the argument given to
                // TimerDialogInitializer (0, 1 or 2); each overwrites secondPopupWindow, so only
                // the newest such popup stays referenced.
                mainActivity.secondPopupWindow = new LayoutPopupWindow(mainActivity, LayoutRes.iphone_signal_low_layout, new TimerDialogInitializer(0), 4);
                LayoutPopupWindow layoutPopupWindow2 = mainActivity.secondPopupWindow;
                if (layoutPopupWindow2 != null) {
                    layoutPopupWindow2.showAtLocation(mainActivity.getRoot(), 17, 0, 30);
                    break;
                }
                break;
            case 9:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Same pattern as case 8 with the low-CarPlay layout and initializer argument 1.
                mainActivity.secondPopupWindow = new LayoutPopupWindow(mainActivity, LayoutRes.iphone_carplay_too_low_layout, new TimerDialogInitializer(1), 4);
                LayoutPopupWindow layoutPopupWindow3 = mainActivity.secondPopupWindow;
                if (layoutPopupWindow3 != null) {
                    layoutPopupWindow3.showAtLocation(mainActivity.getRoot(), 17, 0, 30);
                    break;
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Reached for every id above 9 and for negative ids; uses initializer argument 2.
                mainActivity.secondPopupWindow = new LayoutPopupWindow(mainActivity, LayoutRes.phone_carplay_disable_layout, new TimerDialogInitializer(2), 4);
                LayoutPopupWindow layoutPopupWindow4 = mainActivity.secondPopupWindow;
                if (layoutPopupWindow4 != null) {
                    layoutPopupWindow4.showAtLocation(mainActivity.getRoot(), 17, 0, 30);
                    break;
                }
                break;
        }
    }
}
