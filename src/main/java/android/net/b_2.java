package android.net;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import app.audio.CarAudioFocusListener;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.carplay.PlayInfo;

import java.io.File;

/**
 * Runnables by id. 12: shows the chosen car logo (the file CarPlay is sent, carlink/logo/car_log.png
 * on the external storage) in the settings screen's ImageView; without the file the view is left
 * as it is. 9: a CarPlay audio-focus loss seen while the CarPlay screen showed, handled 300 ms
 * later if the focus is still lost (pause the music, or the pause key while recording). 10: sends
 * the now-playing position and duration (seconds) to the toolkit.
 */
public final class b_2 implements Runnable {
    public final Object owner;
    public final int id;

    public b_2(Object owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 12: {
                File logo = new File(Environment.getExternalStorageDirectory(), "carlink/logo/car_log.png");
                if (logo.exists()) {
                    ((ImageView) owner).setImageBitmap(BitmapFactory.decodeFile(logo.getPath()));
                }
                break;
            }
            case 9: {
                CarAudioFocusListener listener = (CarAudioFocusListener) owner;
                if (listener.focusState == -1) {
                    if (CarLink.isCodecMixAllowed()) {
                        listener.carLink.setMusicPlaying(false);
                    } else if (CarLink.me.isRecording()) {
                        listener.carLink.onMediaKey(4103);
                    }
                }
                break;
            }
            case 10: {
                PlayInfo info = (PlayInfo) owner;
                PlayInfo.sendIntArrayCommand(4, info.position, info.duration);
                break;
            }
            default:
                break;
        }
    }
}
