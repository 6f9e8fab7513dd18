/*
 * Writes error logs only when logging is enabled and only for tags switched on in cache.
 */
package app.util;

import android.util.Log;

import java.util.HashMap;

public abstract class Logger {

    public static boolean enabled = false;
    public static int level = Log.VERBOSE;
    public static final HashMap cache = new HashMap();

    public static void logError(String tag, String text) {
        // level defaults to VERBOSE, which is below ERROR, so only enabled and the cache entry
        // decide.
        Boolean enabledTag = enabled && level <= Log.ERROR
                ? Boolean.TRUE.equals(cache.get(tag)) : false;
        if (enabledTag) Log.e(tag, text);
    }
}
