/*
 * Observer of an integer link type with two behaviours picked by constructor. Built with the
 * service (type 0), a change records the old value in statusCode and reschedules the service's
 * screenUpdater. Every call, changed or not, writes sys.carlink.type. Built with the activity
 * (type 1), a change closes the activity's second popup and for -2, -1 or 0 posts a matching
 * MainActivityTask after 300 ms. currentState carries the last seen value between calls.
 */
package app.carlink;

import android.content.ContextWrapper;
import android.os.SystemProperties;
import android.widget.PopupWindow;

import androidx.lifecycle.Observer;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.MainActivity;
import com.valdetra.carlink.MainActivityTask;
import kotlin.jvm.internal.Intrinsics;

public final class LinkTypeObserver implements Observer {
    public final int type;
    public final ContextWrapper context;
    /**
     * Service mode starts at 0, so a first value of 0 is not treated as a change; activity mode
     * starts at Integer.MIN_VALUE so any first value counts.
     */
    public int currentState;

    public LinkTypeObserver(CarLinkService service) {
        type = 0;
        this.context = service;
    }

    public final void setMode(int linkType) {
        // The casts of context below depend on the constructor used: type 0 always holds a
        // CarLinkService and type 1 a MainActivity.
        switch (type) {
            case 0: {
                int previous = currentState;
                if (linkType != previous) {
                    ((CarLinkService) context).statusCode = previous;
                    currentState = linkType;
                    CarLinkService service = (CarLinkService) context;
                    // Removing before posting collapses several changes within 200 ms into a
                    // single screenUpdater run.
                    service.getHandler().removeCallbacks(service.screenUpdater);
                    CarLinkService service2 = (CarLinkService) context;
                    service2.getHandler().postDelayed(service2.screenUpdater, 200L);
                }
                // Maps 1→"1" and 2→"2"; any other type writes "0" and also posts -1 to linkMode,
                // e.g. type 3 writes "0".
                int typeValue = 1;
                if (linkType != 1) {
                    typeValue = 2;
                    if (linkType != 2) {
                        CarLink carlink = CarLink.me;
                        if (carlink == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("me");
                            throw null;
                        }
                        carlink.getAppModel().linkMode.postValue(-1);
                        typeValue = 0;
                    }
                }
                String str = String.valueOf(typeValue);
                Intrinsics.checkNotNullParameter(str, "value");
                SystemProperties.set("sys.carlink.type", str);
                return;
            }
            default: {
                if (currentState != linkType) {
                    currentState = linkType;
                    ContextWrapper owner = context;
                    if (linkType == -2) {
                        MainActivity mainActivity2 = (MainActivity) owner;
                        PopupWindow popupWindow = mainActivity2.secondPopupWindow;
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        mainActivity2.secondPopupWindow = null;
                        mainActivity2.getHandler().postDelayed(new MainActivityTask(mainActivity2, 8), 300L);
                    } else if (linkType == -1) {
                        MainActivity mainActivity2 = (MainActivity) owner;
                        PopupWindow popupWindow2 = mainActivity2.secondPopupWindow;
                        if (popupWindow2 != null) {
                            popupWindow2.dismiss();
                        }
                        mainActivity2.secondPopupWindow = null;
                        mainActivity2.getHandler().postDelayed(new MainActivityTask(mainActivity2, 9), 300L);
                    } else if (linkType == 0) {
                        MainActivity mainActivity2 = (MainActivity) owner;
                        PopupWindow popupWindow3 = mainActivity2.secondPopupWindow;
                        if (popupWindow3 != null) {
                            popupWindow3.dismiss();
                        }
                        mainActivity2.secondPopupWindow = null;
                        mainActivity2.getHandler().postDelayed(new MainActivityTask(mainActivity2, 10), 300L);
                    } else {
                        // Other values only dismiss the popup and leave secondPopupWindow set and
                        // no task posted.
                        PopupWindow popupWindow4 = ((MainActivity) owner).secondPopupWindow;
                        if (popupWindow4 != null) {
                            popupWindow4.dismiss();
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onChanged(Object obj) {
        // Expects a Number; any other value throws ClassCastException.
        setMode(((Number) obj).intValue());
    }

    public LinkTypeObserver(MainActivity mainActivity) {
        type = 1;
        context = mainActivity;
        currentState = Integer.MIN_VALUE;
    }
}
