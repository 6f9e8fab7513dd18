package app.looper

import android.os.Handler

/** The main-looper handler that HandlerFactory builds, held for dispatch. */
class HandlerWrapper(@JvmField val handler: Handler)
