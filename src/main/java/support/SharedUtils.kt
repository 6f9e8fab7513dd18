/*
 * Wraps the context's default SharedPreferences, so callers read and write the app's settings in
 * one shared store.
 */
package support

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's preferences ("fps", ...).
 */
class SharedUtils(context: Context) {
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
