package common

import android.os.SystemProperties

/**
 * System-property reads of the head unit's model and options.
 */
object ModelUtils {
    /** The frame rate used while no "fps" preference is stored; CarLink reads syu.carlink.fps_def into it. */
    @JvmField
    var fpsDefault = 30

    @JvmStatic
    fun getProperty(key: String): String = SystemProperties.get(key, "")

    @JvmStatic
    fun getIntProperty(def: Int, key: String): Int = SystemProperties.getInt(key, def)

    @JvmStatic
    fun getBooleanProperty(key: String, def: Boolean): Boolean = SystemProperties.getBoolean(key, def)
}
