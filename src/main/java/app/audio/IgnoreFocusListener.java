/*
 * Audio focus listener that does nothing on any focus change; its constructor stores nothing.
 */
package app.audio;

import android.media.AudioManager;

public final class IgnoreFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public IgnoreFocusListener(int value) {
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
    }
}
