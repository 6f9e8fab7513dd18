package support;

import java.io.Closeable;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Stream helpers of the logo copy (ServiceTask 0).
 */
public final class RuntimeUtils {
    private RuntimeUtils() {
    }

    /** The MD5 of everything left in the stream, as lower-case hex; the stream is closed. */
    public static String md5(InputStream input) throws Exception {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } finally {
            closeSilently(input);
        }
    }

    public static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // nothing to do
        }
    }
}
