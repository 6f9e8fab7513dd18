/*
 * Handles audio focus requests from the phone for the projection fragment. Every request is passed
 * on to the fragment's audioFocusManager. Request 1 first makes sure the service state is 10, by
 * requesting app id 10 and, if the state is then non-zero, launching the app, and it also asks the
 * fragment for audio focus.
 */
package app.auto;

import android.util.Log;

import com.google.android.projection.protocol.GalReceiver;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.auto.AutoFragment;

public final class AudioFocusHandler implements GalReceiver.AudioFocusListener {
    public final AutoFragment fragment;
    public AudioFocusHandler(AutoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAudioFocusRequest(int request) {
        Log.w("AHU.MAIN_ACTIVITY", "=============>>>>  onAudioFocusRequest request: " + request + "  appid : " + CarLink.me.getServiceState() + "  isShow : " + CarLink.me.ready);
        AutoFragment mainActivity = this.fragment;

        if(request == 1){
            if (CarLink.me.getServiceState() != 10) {
                CarLink.me.getService().requestAppId(10, true);
                // The state is read again after requestAppId, and launchSelfIfNeeded runs only
                // when it is not 0.
                if (CarLink.me.getServiceState() !=0) {
                    CarLink.me.getService().launchSelfIfNeeded(true);
                }
            }
            mainActivity.requestAudioFocus();
        }
        mainActivity.audioFocusManager.handleAudioFocusRequest(request);

    }
}
