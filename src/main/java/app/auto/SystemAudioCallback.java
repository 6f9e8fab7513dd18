/*
 * Audio player callback for the system stream. On start it requests transient, may-duck
 * notification focus when none is held and CarLink.me.getState() is 2; on stop it abandons that
 * focus. Both sides send command 156 to the service's autoServer, with 1 on start and 0 on stop.
 * sinkState holds the request result, with -1 meaning none.
 */
package app.auto;

import android.media.AudioManager;
import android.util.Log;

import com.google.android.projection.sink.audio.AudioPlayer;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.auto.AutoFragment;
import app.ipc.KeepAliveConnection;

public final class SystemAudioCallback implements AudioPlayer.Callback {


    public final AutoFragment autoFragment;

    public SystemAudioCallback(AutoFragment fragment) {
        this.autoFragment = fragment;
    }

    public final void onStart() {
        Log.e("HDL", "***************************** System onStart");
        // The request is skipped when sinkState is 3 or the state is not 2; the command below is
        // still sent.
        if (this.autoFragment.sinkState != 3 && CarLink.me.getState() == 2) {
            this.autoFragment.sinkState = this.autoFragment.audioManager.requestAudioFocus(this.autoFragment.transportCallback, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }

        KeepAliveConnection connection = CarLink.me.getService().autoServer;
        int[] values = new int[1];
        values[0] = 1;
        // The single int carries 1 for start; the other arrays are null.
        connection.sendCommand(0, 156, values, null, null);

    }

    public final void onStop() {
        Log.e("HDL", "***************************** System onStart");
        // Focus is abandoned only in state 2, but sinkState is reset to -1 in any state, so a
        // second stop skips this block.
        if (this.autoFragment.sinkState != -1) {
            if (CarLink.me.getState() == 2) {
                this.autoFragment.audioManager.abandonAudioFocus(this.autoFragment.transportCallback);
            }

            this.autoFragment.sinkState = -1;
        }

        KeepAliveConnection connection = CarLink.me.getService().autoServer;
        int[] values = new int[1];
        values[0] = 0;
        connection.sendCommand(0, 156, values, null, null);

    }
}
