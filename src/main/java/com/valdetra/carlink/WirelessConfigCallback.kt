/*
 * Receives the result of a hotspot configuration request and, on success, passes the access point
 * settings to the projection session. The configuration is logged with the password masked, and
 * band, security and channel are derived from it. When wireless is ready and the link is installed
 * and enabled, the settings go out as command 225 and wirelessCheckTask is rescheduled. If the
 * link is installed but not enabled, LinkInfo(1, 0, 9) is dispatched instead.
 */
package com.valdetra.carlink

import android.net.wifi.WifiConfiguration
import app.bluetooth.WifiApController
import app.link.LinkInfo
import app.reflect.ReflectionHelper
import app.util.Logger
import functional.BinaryFunction
import com.valdetra.carlink.base.EventManager

internal class WirelessConfigCallback(
    private val apController: WifiApController,
    private val service: CarLinkService
) : BinaryFunction {
    override fun invoke(result: Any?, apConfig: Any?): Any? {
        // Anything other than Boolean true, null included, counts as failure and does nothing. The
        // function always returns null.
        val success = result == true
        val config = apConfig as WifiConfiguration?
        if (config != null && success) {
            val sb = StringBuilder("Config result ssid: ").append(config.SSID)
            sb.append(" password: ").append("***")
            sb.append(" band : ").append(WifiApController.getApBand(config))
            sb.append(" channel: ")
            sb.append((ReflectionHelper.getField(config, "apChannel") as Number).toInt())
            sb.append(" secu: ")
            sb.append(config.allowedKeyManagement?.get(4))
            Logger.logError("HDL", sb.toString())
            val ssid = config.SSID
            val pass = config.preSharedKey
            // Band is 1 only when getApBand reports 1, otherwise 0. Security is 2 when
            // key-management bit 4 is set, otherwise 0.
            val band = if (WifiApController.getApBand(config) == 1) 1 else 0
            val security = if (config.allowedKeyManagement.get(4)) 2 else 0
            val channel = (ReflectionHelper.getField(config, "apChannel") as Number).toInt()
            val carLink = CarLink.me
            if (carLink.isWifiReady) {
                if (CarLink.isWirelessCarlinkInstalled) {
                    if (CarLink.isCarplayEnabled) {
                        val session = service.carPlaySession
                        if (session != null) {
                            // Integer order is channel, security, band, with ssid and key sent as
                            // strings.
                            val params = intArrayOf(channel, security, band)
                            session.sendCommand(225, arrayOf(ssid, pass), params)
                        }
                        val handler = service.mainHandler
                        val task = service.wirelessCheckTask
                        // Removing the task first keeps a single pending check, which runs 800 ms
                        // after the latest config.
                        handler.removeCallbacks(task)
                        handler.postDelayed(task, 800L)
                    } else {
                        EventManager.manager.dispatch(LinkInfo(1, 0, 9))
                    }
                }
            }
        }
        return null
    }
}
