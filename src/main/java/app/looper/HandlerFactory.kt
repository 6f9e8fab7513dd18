/*
 * Builds asynchronous Handlers for a Looper, choosing the method by OS level; the initializer
 * builds one for the main looper, wraps it in HandlerWrapper and discards it, ignoring any
 * failure.
 */
package app.looper

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object HandlerFactory {

    init {
        try {
            @Suppress("UNUSED_VARIABLE")
            val handler = HandlerWrapper(createMainHandler(Looper.getMainLooper()))
        } catch (ignored: Throwable) {
        }
    }

    @Suppress("DEPRECATION")
    fun createMainHandler(looper: Looper): Handler {
        try {
            val sdkInt = Build.VERSION.SDK_INT

            // Below Jelly Bean a plain Handler is returned; from P on createAsync is called
            // reflectively; in between, the hidden three-argument constructor is used with async
            // set to true.
            if (sdkInt < Build.VERSION_CODES.JELLY_BEAN) {
                // old android
                return Handler(looper)
            }

            // Android 9.0+
            if (sdkInt >= Build.VERSION_CODES.P) {
                // android.os.Handler.createAsync(Looper looper)
                val createAsync = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                return createAsync.invoke(null, looper) as Handler
            }

            // Java reflection
            val constructor = try {
                // If this constructor is absent, a plain synchronous Handler is returned; any
                // other error is rethrown.
                Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
            } catch (ignored: NoSuchMethodException) {
                // new instance
                return Handler(looper)
            }

            // asyncHandler
            return constructor.newInstance(looper, null, true)
        } catch (e: Throwable) {
            throw e
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null

}
