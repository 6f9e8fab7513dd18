/*
 * Audio focus listener whose callback does nothing, so every change is dropped.
 */
package app.auto;

import android.media.AudioManager;

public final class SilentAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final void onAudioFocusChange(int focusChange) {
    }
}
