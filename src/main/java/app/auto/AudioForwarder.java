/*
 * Receives audio sink callbacks and passes each one, with its arguments unchanged, to the
 * AudioPlayer; a callback is skipped when the player is null. Start and shutdown also drive app
 * state through the AutoFragment. onStart marks the link type in a system property and may bring
 * the app forward. It then requests audio focus and asks the service for app id 10. onShutdown
 * abandons focus using the fragment's own audio manager and focus listener.
 */
package app.auto;

import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;

import com.google.android.projection.protocol.AudioSink;
import com.google.android.projection.sink.audio.AudioPlayer;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.auto.AutoFragment;
import app.util.Logger;

public final class AudioForwarder implements AudioSink.AudioListener {
    public final AudioPlayer audioPlayer;
    public final AutoFragment autoFragment;

    public AudioForwarder(AutoFragment autoFragment, AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
        this.autoFragment = autoFragment;
        new Handler();
    }


    @Override
    public void onAudioData(int streamType, long timestamp, byte[] data) {
        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            audioPlayer.onAudioData(streamType, timestamp, data);
        }
    }

    @Override
    public void onCodecConfig(byte[] data) {
        Log.e("AHU", "*****************************  onCodecConfig");

        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            audioPlayer.onCodecConfig(data);
        }
    }

    @Override
    public void onSetUp(int i) {
        android.app.SharedHelpers.logError("*****************************  onSetUp mediaCodecType = ", i, "AHU");

        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            audioPlayer.onSetUp(i);
        }
    }

    @Override
    public void onShutdown() {
        Log.e("AHU", "*****************************  onShutdown");

        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            audioPlayer.onShutdown();

            // Focus is abandoned only inside the player check, so with no player the fragment's
            // focus is left alone.
            AutoFragment autoFragment = this.autoFragment;

            autoFragment.audioManager.abandonAudioFocus(autoFragment.audioFocusListener);
            Logger.logError("AHU.MAIN_ACTIVITY", " AAuto keyboardController -------->>  false : ");
        }
    }

    @Override
    public void onStart(int i) {
        Log.e("AHU", "*****************************  onStart  appid : " + CarLink.me.getServiceState());

        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            audioPlayer.onStart(i);
        }

        // Runs whether or not a player exists; the property is always set to the string "2".
        String type = String.valueOf(2);
        SystemProperties.set("sys.carlink.type", type);

        AutoFragment autoFragment = this.autoFragment;
        if (autoFragment != null) {
            // Service state 0 never relaunches. State 10 relaunches only when one particular
            // package is in the foreground, and a null package value compares as empty. Any other
            // state always relaunches.
            if (CarLink.me.getServiceState() != 0) {
                if (CarLink.me.getServiceState() == 10) {
                    String value = (String) CarLink.me.getAppModel().foregroundPackage.getValue();
                    if ("com.ex.dabplayer.pad".equals(value == null ? "" : value)) {
                        CarLink.me.getService().launchSelfIfNeeded(true);
                    }
                } else {
                    CarLink.me.getService().launchSelfIfNeeded(true);
                }
            }

            // Focus and the app id 10 request happen on every start that has a fragment, whatever
            // the service state.
            autoFragment.requestAudioFocus();

            CarLink.me.getService().requestAppId(10, true);
        }
    }

    @Override
    public void onStop(int i) {
        Log.e("AHU", "*****************************  onStop");

        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            audioPlayer.onStop(i);
        }
    }
}
