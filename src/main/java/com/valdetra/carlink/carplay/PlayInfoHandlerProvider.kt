package com.valdetra.carlink.carplay

import android.os.Handler
import android.os.HandlerThread

/**
 * Provides a Handler on its own HandlerThread for syncing CarPlay play info.
 */
internal object PlayInfoHandlerProvider : () -> Handler {
    /**
     * Each call starts a new HandlerThread; the Handler runs on that thread.
     */
    override fun invoke(): Handler {
        val thread = HandlerThread("cp-sync-playInfo").apply {
            start()
        }

        return Handler(thread.looper)
    }
}
