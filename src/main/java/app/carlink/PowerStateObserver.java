/*
 * Observer that recomputes displayActive from two flags; type 0 reacts to screenOn changes and any
 * other type to mcuOn changes. The changed value arrives as the argument, and the other flag is
 * read from the app model, so displayActive becomes screenOn AND mcuOn. A null argument throws at
 * the not-null check, and a null stored flag counts as false. The result is set with postValue, so
 * observers see it on the main thread after this returns.
 */
package app.carlink;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.util.Logger;
import com.valdetra.carlink.CarLink;
import kotlin.jvm.internal.Intrinsics;

public final class PowerStateObserver implements Observer {
    public final int type;

    public PowerStateObserver(int type) {
        this.type = type;
    }

    @Override
    public final void onChanged(Object obj) {
        // Starts true and is cleared when either flag is off, e.g. screenOn TRUE with mcuOn null
        // posts false.
        boolean active = true;
        switch (type) {
            case 0: {
                Boolean screenOn = (Boolean) obj;
                Logger.logError("HDL", "handleScreenOn -------- xxxxxxx  ---- screenOn: " + screenOn);
                CarLink instance = CarLink.me;
                if (instance == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                MutableLiveData liveData = instance.getAppModel().displayActive;
                Intrinsics.checkNotNullExpressionValue(screenOn, "screenOn");
                if (screenOn) {
                    CarLink instance2 = CarLink.me;
                    if (instance2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    if (!Intrinsics.areEqual(instance2.getAppModel().mcuOn.getValue(), Boolean.TRUE)) {
                        active = false;
                    }
                } else {
                    active = false;
                }
                liveData.postValue(active);
                return;
            }

            default: {
                Boolean mcuOn = (Boolean) obj;
                Logger.logError("HDL", "handleMcuOn -------- xxxxxxx  ---- mcuOn: " + mcuOn);
                CarLink instance3 = CarLink.me;
                if (instance3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                MutableLiveData liveData2 = instance3.getAppModel().displayActive;
                Intrinsics.checkNotNullExpressionValue(mcuOn, "mcuOn");
                if (mcuOn) {
                    CarLink instance4 = CarLink.me;
                    if (instance4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    if (!Intrinsics.areEqual(instance4.getAppModel().screenOn.getValue(), Boolean.TRUE)) {
                        active = false;
                    }
                } else {
                    active = false;
                }
                liveData2.postValue(active);
                return;
            }
        }
    }
}
