package app.carlink;

import android.view.View;
import android.widget.PopupWindow;

import app.popup.PopupWindowCompat;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click listener that dismisses the PopupWindowCompat it was built with. The type value picks a
 * switch branch, but every branch does the same thing: it checks the window for null and dismisses
 * it.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int type;
    public final PopupWindowCompat window;

    /**
     * The window must be non-null by click time; onClick's check throws otherwise.
     */
    public DismissClickListener(PopupWindowCompat window, int type) {
        this.type = type;
        this.window = window;
    }

    @Override
    public final void onClick(View view) {
        PopupWindow popup = this.window;
        switch (type) {
            case 0: {
                Intrinsics.checkNotNullParameter(popup, "$window");
                popup.dismiss();
                return;
            }

            case 1: {
                Intrinsics.checkNotNullParameter(popup, "$window");
                popup.dismiss();
                return;
            }

            default: {
                Intrinsics.checkNotNullParameter(popup, "$window");
                popup.dismiss();
                return;
            }
        }
    }
}
