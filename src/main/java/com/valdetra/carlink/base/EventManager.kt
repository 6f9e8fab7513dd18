/*
 * Routes LinkInfo events to listeners registered under integer keys, matching each key against the
 * event's stateType. One lazily built instance is shared through the companion, and addListener
 * fills the same SparseArray that dispatch reads.
 */
package com.valdetra.carlink.base

import android.util.SparseArray
import app.carlink.ServiceHolder
import app.link.LinkInfo
import app.link.LinkListener
import app.util.Logger

class EventManager {

    private val handlers = SparseArray<ArrayList<LinkListener>>()

    var listener: ServiceHolder? = null

    companion object {
        @JvmStatic
        val manager by lazy { EventManager() }
    }

    fun addListener(
        key: Int,
        handle: LinkListener
    ) {
        // The first listener for a key creates and stores its list; adding a listener twice has no
        // effect, so each one runs once per event, in registration order.
        val list = handlers[key]?.let {
            it
        } ?: ArrayList<LinkListener>().also {
            handlers.put(key, it)
        }
        if (!list.contains(handle))
            list += handle
    }

    fun dispatch(linkInfo: LinkInfo) {
        val list = handlers[linkInfo.stateType]
        Logger.logError("HDL", " EventManager dispatch  -------->>list size : " + (list?.size ?: 0) + "   evnt:: " +linkInfo)
        // Notify from a copy so handlers may change the registrations meanwhile
        val snapshot = list?.clone() as ArrayList<LinkListener>?
        snapshot?.forEach {
            it.onLinkInfo(linkInfo)
        }
    }
}
