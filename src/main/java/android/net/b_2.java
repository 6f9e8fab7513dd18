package android.net;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

/**
 * Runnables by id. 12: shows the chosen car logo (the file CarPlay is sent, carlink/logo/car_log.png
 * on the external storage) in the settings screen's ImageView; without the file the view is left
 * as it is.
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
            default:
                break;
        }
    }
}
