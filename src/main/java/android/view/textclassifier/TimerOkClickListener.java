package android.view.textclassifier;

import android.view.View;

import app.popup.PopupWindowCompat;

import com.valdetra.carlink.MainActivity;

/**
 * The timer popup's OK button: closes the popup (its dismiss action then runs).
 */
public final class TimerOkClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final PopupWindowCompat window;
    public final int kind;

    public TimerOkClickListener(MainActivity activity, PopupWindowCompat window, int kind) {
        this.activity = activity;
        this.window = window;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();
    }
}
