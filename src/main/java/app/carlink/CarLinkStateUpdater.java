/*
 * Turns one integer into an update of shared CarLink state, with kind picking the target. Kind 0
 * sends a LinkInfo event through the base CarLinkNmeaListener, and only while CarLink mode is 3.
 * Kind 1 posts linkMode and linkActive on the app model, and any other kind posts stateActive.
 */
package app.carlink;

import kotlin.jvm.internal.Intrinsics;
import app.link.LinkInfo;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.UsbScanner;
import com.valdetra.carlink.base.EventManager;

/**
 * Runnable that pushes one integer into CarLink state, with kind choosing which state. Each branch
 * throws through throwUninitializedProperty when CarLink.me is null.
 */
public final class CarLinkStateUpdater implements Runnable {
    public final int kind;
    public final int value;

    /**
     * Arguments are stored crosswise: the first becomes value and the second becomes kind, so new
     * CarLinkStateUpdater(2, 1) posts 2 as the link mode.
     */
    public CarLinkStateUpdater(int i, int i2) {
        this.kind = i2;
        this.value = i;
    }

    @Override
    public final void run() {
        int value2 = this.value;
        boolean z = false;
        switch (this.kind) {
            case 0:
                UsbScanner usbScanner = UsbScanner.instance;
                CarLink carLink = CarLink.me;
                if (carLink != null) {
                    if (carLink.getMode() == 3) {
                        EventManager baseConfig = EventManager.getManager();
                        CarLinkNmeaListener.getBaseInstance().dispatch(new LinkInfo(value2, 7, 0, null, null, 24));
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("me");
                // Not reached, because the Kotlin intrinsic always throws
                // UninitializedPropertyAccessException; the throw only marks the branch as ending.
                throw null;
            case 1:
                CarLink carLink2 = CarLink.me;
                if (carLink2 != null) {
                    // Only 1 and 2 pass as a link mode, and anything else, including 0 and
                    // negatives, posts 0. For example, value 3 gives linkMode 0 but linkActive
                    // true.
                    if (value2 > 0 && value2 <= 2) {
                        z = true;
                    }
                    carLink2.getAppModel().linkMode.postValue(z ? value2 : 0);
                    CarLink carLink3 = CarLink.me;
                    if (carLink3 != null) {
                        // z may already be true from the range check, which agrees with this test
                        // because 1 and 2 are both positive, so linkActive is simply value > 0.
                        if (value2 > 0) {
                            z = true;
                        }
                        carLink3.getAppModel().linkActive.postValue(Boolean.valueOf(z));
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
            default:
                CarLink carLink4 = CarLink.me;
                if (carLink4 != null) {
                    // stateActive is true only for exactly 1; 0, 2 or any negative posts false.
                    if (value2 == 1) {
                        z = true;
                    }
                    carLink4.getAppModel().stateActive.postValue(Boolean.valueOf(z));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
        }
    }
}
