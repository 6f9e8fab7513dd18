/*
 * Reacts to Android audio focus changes for the car link. Each change is logged and stored in
 * focusState. A gain (1) marks the session's music as playing. A full loss (-1) either defers
 * handling by 300 ms on the server's handler, stops the music, or sends a media key. Other focus
 * values are only recorded. The service and its session are looked up again from the shared car
 * link on each call, and they are skipped when either is null.
 */
package app.audio;

import android.media.AudioManager;

import app.carlink.CarLinkNmeaListener;
import app.util.Logger;

import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;

public final class CarAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final CarplayServer carLink;
    /**
     * Holds the last value passed to onAudioFocusChange. It is -1 until the first call, which is
     * the same value as a full loss.
     */
    public int focusState;
    public CarAudioFocusListener(CarplayServer carLink) {
        this.carLink = carLink;
        this.focusState = -1;
    }

    @Override
    public final void onAudioFocusChange(int focusState) {
        Logger.logError("HDL", "===========================>>>>  onAudioFocusChange  focusChange:" + focusState + "  isShowing: " + CarLinkNmeaListener.getCarLink().ready);
        this.focusState = focusState;

        if (focusState != -1) {
            if (focusState == 1) {
                CarLinkService service;
                CarplayServer session;

                CarLinkNmeaListener.getCarLink();
                boolean noMix = CarLink.isCodecMixAllowed();
                Logger.logError("HDL", "============>>>>01  onAudioFocusChange CARPLAY_C2S_AUDIO_CTRL 3 " +
                        "noMix: " + noMix + "  isMediaAudio: " + CarLinkNmeaListener.getCarLink().isRecording());
                // On gain, music is marked playing when CarLink.isCodecMixAllowed() is true.
                // Otherwise it is marked playing only when the link is not recording, so mixing
                // off with isRecording() true leaves the session untouched.
                if (noMix) {
                    service = CarLinkNmeaListener.getCarLink().getService();
                    if (service != null && (session = service.carPlaySession) != null) {
                        session.setMusicPlaying(true);
                    }
                } else if (!CarLinkNmeaListener.getCarLink().isRecording()) {
                    service = CarLinkNmeaListener.getCarLink().getService();
                    if (service != null && (session = service.carPlaySession) != null) {
                        session.setMusicPlaying(true);
                    }
                }
            }
        } else if (CarLinkNmeaListener.getCarLink().ready) {
            // While the car link reports ready, the loss is not handled here: a task is posted to
            // run 300 ms later.
            carLink.getHandler().postDelayed(new android.net.b_2(this, 9), 300L);
        } else {
            CarLinkService service;
            CarplayServer session;

            CarLinkNmeaListener.getCarLink();
            boolean noMix = CarLink.isCodecMixAllowed();
            Logger.logError("HDL", "============>>>>00  onAudioFocusChange CARPLAY_C2S_AUDIO_CTRL 2 " +
                    "noMix: " + noMix + "  isMediaAudio: " + CarLinkNmeaListener.getCarLink().isRecording());
            // On a loss with mixing allowed, music is marked stopped. With mixing off, a recording
            // link gets media key 4103 through the server instead, and a link that is not
            // recording gets nothing.
            if (noMix) {
                service = CarLinkNmeaListener.getCarLink().getService();
                if (service != null && (session = service.carPlaySession) != null) {
                    session.setMusicPlaying(false);
                }
            } else if (CarLinkNmeaListener.getCarLink().isRecording()) {
                carLink.onMediaKey(4103);
            }

        }
    }
}
