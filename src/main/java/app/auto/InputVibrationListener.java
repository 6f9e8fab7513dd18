/*
 * Turns input feedback events from the projection input source into vibrations. Select and
 * drag-select each give one 75 ms pulse. Focus changes and any other event give none.
 */
package app.auto;

import android.os.Vibrator;

import com.google.android.projection.protocol.InputSource;
import com.valdetra.carlink.auto.AutoFragment;

public final class InputVibrationListener implements InputSource.OnInputFeedbackListener {
    public InputVibrationListener(AutoFragment fragment) {
        this.autoFragment = fragment;
    }

    public final AutoFragment autoFragment;

    public final void onInputFeedback(int feedbackEvent) {
        long[] pattern = null;
        if (feedbackEvent == InputSource.FEEDBACK_EVENT_SELECT) {
            // The pattern {0, 75} waits 0 ms and then vibrates for 75 ms; the repeat index -1
            // below plays it once.
            pattern = new long[]{0L, 75L};
        } else if (feedbackEvent == InputSource.FEEDBACK_EVENT_FOCUS_CHANGE) {
            pattern = null;
        } else if (feedbackEvent == InputSource.FEEDBACK_EVENT_DRAG_SELECT) {
            pattern = new long[]{0L, 75L};
        }

        if (pattern != null) {
            ((Vibrator) this.autoFragment.getContext().getSystemService("vibrator")).vibrate(pattern, -1);
        }

    }
}
