package t;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The car-logo file helper ThemeApplyTask calls.
 */
public final class b_2 {
    private b_2() {
    }

    /**
     * Saves the picked car logo as carlink/logo/car_log.png on the external storage (/sdcard on the
     * unit), the file CarPlay is sent, and closes the stream.
     */
    public static void saveCarLogo(InputStream in) {
        File logo = new File(Environment.getExternalStorageDirectory(), "carlink/logo/car_log.png");
        logo.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(logo)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
