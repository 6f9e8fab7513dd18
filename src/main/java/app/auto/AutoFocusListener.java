/*
 * Reacts to audio focus changes for the fragment by storing the new value in
 * autoFragment.audioFocusState and turning phone focus on or off through its audioFocusManager. A
 * gain enables phone focus and sets AutoController.instance as the service's connection listener.
 * A full loss requests music focus back when CarLink.me.ready is set, or disables phone focus
 * otherwise. Other changes, such as transient losses, are only stored.
 */
package app.auto;

import android.media.AudioManager;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.auto.AutoFragment;

//音频焦点相关



//音频焦点发生变化时的回调函数 对音频焦点状态重新赋值
public final class AutoFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public AutoFocusListener(AutoFragment fragment) {
        this.autoFragment = fragment;
    }
    public final AutoFragment autoFragment;

    public final void onAudioFocusChange(int focusChange) {
        // Without a focus manager there is nothing to enable or disable, so the change is dropped
        // and not stored.
        if (this.autoFragment.audioFocusManager == null) {
            return;
        }
        this.autoFragment.audioFocusState = focusChange;
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                android.app.SharedHelpers.logErrorWithSuffix("001 =================>>>   Auto Audio Focus : ", focusChange, "   enablePhoneFocus()", "AHU.MAIN_ACTIVITY");
                this.autoFragment.audioFocusManager.enablePhoneFocus();
                CarLink.me.getService().setConnectionListener(AutoController.instance);
            }
        } else {
            if (CarLink.me.ready) {
                // Focus is requested again at once with this same listener; only a granted result
                // overwrites the stored state and repeats the gain path.
                int focuse = autoFragment.audioManager.requestAudioFocus(autoFragment.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (focuse == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    autoFragment.audioFocusState = focuse;
                    android.app.SharedHelpers.logErrorWithSuffix("onAudioFocusChange Auto Audio Focus : ", focuse, "   enablePhoneFocus()", "AHU.MAIN_ACTIVITY");
                    autoFragment.audioFocusManager.enablePhoneFocus();
                    CarLink.me.getService().setConnectionListener(AutoController.instance);
                }
            } else {
                this.autoFragment.audioFocusManager.disablePhoneFocus();
            }
        }
    }
}
