package app.popup;

import android.view.View;

/**
 * Wires a popup's views once it is built, and updates them on each second of its countdown.
 */
public interface PopupViewBinder {
    void onBind(PopupWindowCompat window, View root);

    void onTick(int secondsLeft, View root);
}
