/*
 * Stores a Boolean as 1 or 0 in persist.lsec.carlink.ionger, which replace reads.
 */
package com.valdetra.carlink

import android.os.SystemProperties

object PropertyFlagSetter : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        var value = if (value) 1 else 0
        SystemProperties.set("persist.lsec.carlink.ionger", value.toString())
    }
}
