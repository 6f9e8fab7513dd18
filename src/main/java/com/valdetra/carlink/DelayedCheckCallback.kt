/*
 * Adapts a Boolean callback into a checkDevice call with a 200 ms delay, ignoring the argument.
 */
package com.valdetra.carlink

internal class DelayedCheckCallback(private val service: CarLinkService) : (Boolean) -> Unit {
    override fun invoke(unused: Boolean) {
        service.checkDevice(200L)
    }
}
