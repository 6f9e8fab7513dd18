package app.carlink;

import android.view.View;
import android.widget.Button;

import app.popup.PopupViewBinder;
import app.popup.PopupWindowCompat;
import kotlin.jvm.internal.Intrinsics;

/**
 * Popup binder whose OK button just closes the popup. onBind passes type on to
 * DismissClickListener (0→0, 1→1, anything else→2), and that listener dismisses in every branch,
 * so all types give the same result. onTick is empty, so a countdown leaves the button label
 * unchanged.
 */
public final class TimerDialogInitializer implements PopupViewBinder {
    public final int type;

    public TimerDialogInitializer(int type) {
        this.type = type;
    }

    @Override
    public void onTick(int i, View view) {}

    @Override
    public void onBind(PopupWindowCompat popupWindowCompat, View view) {
        // The window is checked before the listener is built, so a null window throws here rather
        // than at click time.
        switch (type) {
            case 0: {
                Intrinsics.checkNotNullParameter(popupWindowCompat, "window");
                ((Button) view.findViewById(IdRes.timer_dialog_sure))
                        .setOnClickListener(new DismissClickListener(popupWindowCompat, 0));
                return;
            }

            case 1: {
                Intrinsics.checkNotNullParameter(popupWindowCompat, "window");
                ((Button) view.findViewById(IdRes.timer_dialog_sure))
                        .setOnClickListener(new DismissClickListener(popupWindowCompat, 1));
                return;
            }

            default: {
                Intrinsics.checkNotNullParameter(popupWindowCompat, "window");
                ((Button) view.findViewById(IdRes.timer_dialog_sure))
                        .setOnClickListener(new DismissClickListener(popupWindowCompat, 2));
                return;
            }
        }
    }
}
