package app.carlink;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import app.popup.PopupViewBinder;
import app.popup.PopupWindowCompat;
import com.valdetra.carlink.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Popup binder for the timer dialog. onBind wires the OK button to a TimerOkClickListener and the
 * checkbox to a change listener. onTick rewrites the same button's label with the remaining
 * seconds, so each tick updates the button onBind prepared.
 */
public final class TimerDialogBinder implements PopupViewBinder {
    public final MainActivity activity;

    public TimerDialogBinder(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBind(PopupWindowCompat popupWindowCompat, View view) {
        // Only the window is checked; a view lacking either id makes the casts' targets null and
        // the setter calls throw.
        Intrinsics.checkNotNullParameter(popupWindowCompat, "window");
        ((Button) view.findViewById(IdRes.timer_dialog_sure))
                .setOnClickListener(new android.view.textclassifier.TimerOkClickListener(activity, popupWindowCompat, 1));
        ((CheckBox) view.findViewById(IdRes.timer_dialog_checkbox))
                .setOnCheckedChangeListener(new android.service.autofill.a_2(popupWindowCompat));
    }

    /**
     * Label is the dialog_ok string followed by the seconds in brackets, e.g. seconds 5 appends
     * "(5)".
     */
    @Override
    public final void onTick(int seconds, View view) {
        ((Button) view.findViewById(IdRes.timer_dialog_sure))
                .setText(activity.getWindow().getContext().getString(ResourceIds.dialog_ok) + "(" + seconds + ")");
    }
}
