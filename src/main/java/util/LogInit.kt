package util

import android.content.Context

/**
 * Logging set-up, made once at the app's start; app.util.Logger does the logging.
 */
class LogInit(val context: Context) {
    companion object {
        @JvmField
        var instance: LogInit? = null
    }
}
