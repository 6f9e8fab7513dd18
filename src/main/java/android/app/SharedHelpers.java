package android.app;

import android.util.Log;

/** Shared helpers that several classes of the app call. */
public final class SharedHelpers {
    private SharedHelpers() {
    }

    /** One step of a generated message hashCode: {@code (hash * b + c) * d}. */
    public static int hashStep(int hash, int b, int c, int d) {
        return (hash * b + c) * d;
    }

    /** Used by RfCommConnection: logs a warning of the text followed by the number. */
    public static void logWarning(String text, int value, String tag) {
        Log.w(tag, text + value);
    }

    /** Used by app.auto: logs the text followed by the number. */
    public static void logError(String text, int value, String tag) {
        Log.e(tag, text + value);
    }

    /** Used by app.auto: logs the text, the number and the second text. */
    public static void logErrorWithSuffix(String text, int value, String text2, String tag) {
        Log.e(tag, text + value + text2);
    }
}
