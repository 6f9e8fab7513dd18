/*
 * Audio focus listener that ignores every change, for requests that need some listener.
 */
package app.auto;

public final class NullAudioFocusListener implements android.media.AudioManager.OnAudioFocusChangeListener {

    public final void onAudioFocusChange(int focusChange) {
    }
}
