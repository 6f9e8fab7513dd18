/*
 * Receives USB attach and detach broadcasts and scans the connected USB devices to decide how a
 * head-unit link should start. Each device is classed through the CarLinkNmeaListener checks as
 * barebox, whitelisted, special or other. Other devices that survive the interface inspection in
 * isMarkedDevice are switched into Android Open Accessory mode with control transfers. Link work
 * runs on the shared handler: each posted UsbCheckTask is kept in pendingLinkTask so that a later
 * detach of the same device can cancel it, and a successful accessory switch restarts
 * AutoController and schedules a reconnect. usbManager, context and handler are lateinit and must
 * be assigned before checkUsbLinkType or onReceive runs.
 */
package com.valdetra.carlink

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Handler
import android.util.Log
import app.auto.AutoController
import app.carlink.CarLinkNmeaListener
import app.carlink.CarLinkStateUpdater
import app.carlink.UsbCheckTask
import app.carlink.UsbDeviceFilter
import com.valdetra.carlink.base.EventManager
import app.link.LinkInfo
import app.util.Logger

class UsbScanner : BroadcastReceiver() {
    companion object {
        @JvmField
        val instance = UsbScanner()

        @JvmStatic
        fun getDeviceType(device: UsbDevice): Int {
            // The checks run in this order and the first match wins, so a device that is both
            // whitelisted and special gets 2. Barebox devices and unmatched devices both give 0,
            // so callers cannot tell them apart.
            val result = when {
                CarLinkNmeaListener.isBareboxDevice(device) -> 0
                CarLinkNmeaListener.isWhitelistedDevice(device) -> 2
                CarLinkNmeaListener.isSpecialDevice(device) -> 1
                else -> 0
            }
            // Ids are printed as four uppercase hex digits, so a vendorId of 4817 is logged as
            // 12D1.
            val vid = String.format("USB id: %04X, product id: %04X, ", device.vendorId, device.productId)
            Logger.logError("Usb", "${vid}type: $result")
            return result
        }

        // Sends one Android Open Accessory identification string (request 52)
        fun sendAccessoryString(connection: UsbDeviceConnection, i: Int, type: String): Boolean {
            val bytes = type.toByteArray(Charsets.UTF_8)
            return connection.controlTransfer(64, 52, 0, i, bytes, bytes.size, 500) == type.length
        }
    }

    lateinit var usbManager: UsbManager
    lateinit var context: Context
    /**
     * These are standard USB interface class codes, such as 3 for HID, 8 for mass storage and 9
     * for hub. A device with one interface of one of these classes is skipped by processDevice,
     * unless the interface is named MTP.
     */
    val markedInterfaceClasses = intArrayOf(3, 5, 6, 7, 8, 9, 10, 11, 13, 14, 224, 254)
    lateinit var handler: Handler
    var registered = false
    var linkInProgress = false
    /**
     * Set whenever a UsbCheckTask is posted. It is cleared only on a detach of the same device
     * while the task is still unchecked.
     */
    var pendingLinkTask: UsbCheckTask? = null
    @JvmField
    val detachCheck = android.os.b_2(8)

    /**
     * Walks deviceList and stops at the first device that yields a type above 0. Returns 2 for a
     * whitelisted device or a successful accessory switch, 1 for a special device and -1 when
     * nothing matches. For example, a single special device sets type 1 and taskMode 2, posts a
     * UsbCheckTask with mode 2 and returns 1.
     */
    fun checkUsbLinkType(): Int {
        Logger.logError("Usb", "==========>>> checkUsbLinkType " + " size: " + usbManager.deviceList?.size)
        val devices = usbManager.deviceList
        var type = -1
        var taskMode = -1
        var linkedDevice: UsbDevice? = null
        if (devices != null) {
            for (entry in devices.entries) {
                val vid = String.format(" Check  USB id: %04X, product id: %04X, ", entry.value.vendorId, entry.value.productId)
                Logger.logError("Usb", "Usb Device: $vid \n${entry.value}")
                // Barebox devices are skipped outright and never become linkedDevice.
                if (CarLinkNmeaListener.isBareboxDevice(entry.value)) continue
                if (CarLinkNmeaListener.isWhitelistedDevice(entry.value)) {
                    // This returns before the task code below, so pendingLinkTask is not set for
                    // whitelisted devices.
                    handler.post(android.accessibilityservice.a_2(this, entry, 6))
                    return 2
                } else if (CarLinkNmeaListener.isSpecialDevice(entry.value)) {
                    taskMode = 2
                    type = 1
                } else if (processDevice(entry.value, context)) {
                    type = 2
                    taskMode = 0
                }
                if (type > 0) {
                    linkedDevice = entry.value
                    break
                }
            }
        }
        // taskMode is positive only from the special branch, which also sets linkedDevice, so the
        // non-null assertion holds there.
        if (taskMode > 0) {
            val task = UsbCheckTask(this, linkedDevice!!, taskMode)
            pendingLinkTask = task
            handler.post(task)
        } else if (taskMode == 0) {
            AutoController.instance.restartConnection()
            AutoController.instance.scheduleReconnect(2000)
        }
        return type
    }

    /**
     * Returns true only when every accessory step succeeds. On success the connection stays open
     * with interface 0 claimed. On any failure the interface is released and the connection is
     * closed.
     */
    fun processDevice(device: UsbDevice, context: Context): Boolean {
        // A device with zero interfaces stays marked, so getInterface(0) below is never reached
        // for it.
        var isMarkedDevice = isMarkedDevice(device)
        if (isMarkedDevice) {
            return false
        }
        Logger.logError("Usb", "------------->> processDevice  ${String.format("USB id: %04X, product id: %04X, interfaceCount: %d", device.vendorId, device.productId, device.interfaceCount)}")
        val intf = device.getInterface(0)
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // If openDevice yields null, nothing has been claimed yet and the method returns false.
        val connection = usbManager.openDevice(device) ?: return false
        val success: Boolean
        // Passing true forces the claim, detaching any kernel driver bound to the interface.
        connection.claimInterface(intf, true)
        val buffer = ByteArray(2)
        Logger.logError("Usb", "switchAccessory 00")
        // Android Open Accessory: request 51 reads the supported protocol version
        var protocol = -1
        val controlTransferResult = connection.controlTransfer(192, 51, 0, 0, buffer, 2, 500)
        if (controlTransferResult == 2) {
            // The version is little-endian: bytes 02 00 give protocol 2.
            protocol = buffer[0] + (buffer[1].toInt() shl 8)
        }
        // protocol stays -1 when the read did not return 2 bytes, so a failed read and a reported
        // version 0 both end here.
        if (protocol <= 0) {
            Logger.logError("Usb", String.format("Incorrect accessory protocol %d", protocol))
            success = false
        } else if (!sendAccessoryString(connection, 0, "Android")) {
            Logger.logError("Usb", "Unable to send manufacturer name")
            success = false
        } else if (!sendAccessoryString(connection, 1, "Android Auto")) {
            Logger.logError("Usb", "Unable to send model name")
            success = false
        } else if (!sendAccessoryString(connection, 2, "Android Auto")) {
            Logger.logError("Usb", "Unable to send description")
            success = false
        } else if (!sendAccessoryString(connection, 3, "1.0")) {
            Logger.logError("Usb", "Unable to send version")
            success = false
        } else if (!sendAccessoryString(connection, 4, "http://www.android.com/auto")) {
            Logger.logError("Usb", "Unable to send URI")
            success = false
        } else if (!sendAccessoryString(connection, 5, "0000000012345678")) {
            Logger.logError("Usb", "Unable to send serial number")
            success = false
        } else if (connection.controlTransfer(64, 53, 0, 0, null, 0, 500) != 0) {
            // request 53 switches the device into accessory mode
            Logger.logError("Usb", "Unable to start accessory mode")
            success = false
        } else {
            success = true
        }
        Logger.logError("Usb", "------------->> processDevice result: $success")
        if (!success) {
            connection.claimInterface(intf, false)
            connection.close()
        }
        return success
    }

    /**
     * All broadcasts are ignored unless isCarPlayActive. Attach and permission actions fall
     * through the empty branch to the attach handling after the when. Detach is handled inside and
     * returns. Any other action returns at once.
     */
    override fun onReceive(context: Context, intent: Intent) {
        var mode = 0
        Logger.logError("Usb", "onReceive   ${intent.action}" + "  \nMcuOn: ${CarLink.me.appModel.mcuOn.value}" + "  \nlinkedType : ${CarLink.me.appModel.linkType.value}" + "  \nlinkState: ${CarLink.me.mode}")
        if (!CarLink.me.isCarPlayActive) {
            return
        }
        val action = intent.action ?: return
        when (action) {
            "android.hardware.usb.action.USB_DEVICE_ATTACHED",
            "com.google.android.projection.sink.transport.usb.ACTION_USB_DEVICE_PERMISSION" -> {
            }
            "android.hardware.usb.action.USB_DEVICE_DETACHED" -> {
                val device1 = intent.getParcelableExtra<UsbDevice>("device")
                // Devices matched by UsbDeviceFilter are ignored on detach, just as they are on
                // attach.
                if (device1 == null || UsbDeviceFilter.isKnownDevice(device1)) {
                    return
                }
                Logger.logError("Usb", "=====>> onReceive  DETACH usbDevice:" + String.format(" Check  USB id: %04X, product id: %04X, ", device1.vendorId, device1.productId))
                // The detach-check runnable is handled only while a task is pending, and only when
                // no app is running or connected.
                pendingLinkTask?.let { el ->
                    if (!CarLink.me.isAppRunning && !CarLink.me.isAppConnected) {
                        handler.removeCallbacks(detachCheck)
                        if (getDeviceType(device1) > 0) {
                            handler.postDelayed(detachCheck, 3000)
                        }
                    }
                    // Only an unchecked task for this exact device is cancelled; a task that has
                    // already been checked stays referenced.
                    if (!el.checked && el.device == device1) {
                        handler.removeCallbacks(el)
                        pendingLinkTask = null
                    }
                }
                // getDeviceType only returns 0, 1 or 2, so this range always matches. Type 0 then
                // does nothing.
                when (val deviceType = getDeviceType(device1)) {
                    in 0..Int.MAX_VALUE -> when (deviceType) {
                        1 -> {
                            Logger.logError("Usb", "==========>>> Cut " + " Carplayy")
                            handler.removeCallbacks(detachCheck)
                            when {
                                // Outside mode 3 the state update is delayed by 1000 ms; in mode 3
                                // the LinkInfo event is dispatched at once.
                                CarLink.me.mode != 3 -> handler.postDelayed(
                                    CarLinkStateUpdater(deviceType, 0),
                                    1000
                                )
                                else -> EventManager.manager.dispatch(LinkInfo(deviceType, 7, 0))
                            }
                        }
                        2 -> {
                            if (CarLinkNmeaListener.isWhitelistedDevice(device1)) {
                                Logger.logError("Usb", "==========>>> Cut " + " Android Auto")
                                AutoController.instance.scheduleReconnect(1000)
                                EventManager.manager.dispatch(LinkInfo(deviceType, 7, 0))
                            }
                        }
                    }
                }
                return
            }
            else -> return
        }
        Logger.logError("Usb", "onReceive  ATTACHE usbDevice: " +
                "CarLink.me.isWiredAutoConnection(): ${CarLink.me.isTouchEnabled}  " +
                "CarLink.me.carlinkService()?.isUIShowing : ${CarLink.me.ready}")
        // Third-party or touch-disabled setups may go on only when ready is set.
        if ((CarLink.me.isThirdPartyCarLink || !CarLink.me.isTouchEnabled) && !CarLink.me.ready) {
            return
        }
        val device = intent.getParcelableExtra<UsbDevice>("device")
        if (device != null && !UsbDeviceFilter.isKnownDevice(device)) {
            Log.d("Usb", String.format(" Check  USB id: %04X, product id: %04X, ", device.vendorId, device.productId))
            if (CarLinkNmeaListener.isBareboxDevice(device)) {
                return
            }
            if (CarLink.me.isAppConnected || CarLink.me.isAppRunning
            ) {
                return
            }
            // In mode 4 only whitelisted devices may start a link.
            if (CarLink.me.mode == 4 && !CarLinkNmeaListener.isWhitelistedDevice(device)) {
                return
            }
            when {
                // The first match decides. If neither earlier case applies, processDevice is
                // tried, so a whitelisted device while state is 1 is switched like any other
                // device. mode stays 0 only when the accessory switch succeeds.
                CarLinkNmeaListener.isSpecialDevice(device) && CarLink.me.isFullModeSupported -> mode = 2
                CarLinkNmeaListener.isWhitelistedDevice(device) && CarLink.me.state != 1 -> mode = 1
                !CarLink.me.isSupportedMode || !processDevice(device, context) -> mode = -1
            }
            Log.d("Usb", "Link Mode : $mode")
            // Mode 1 is posted after 200 ms and mode 2 at once. Mode 0 restarts the controller
            // with a reconnect after 2000 ms, and -1 does nothing.
            if (mode > 0) {
                val task = UsbCheckTask(this, device, mode)
                pendingLinkTask = task
                handler.postDelayed(task, if (mode == 1) 200 else 0)
            } else if (mode == 0) {
                AutoController.instance.restartConnection()
                AutoController.instance.scheduleReconnect(2000)
            }
        } else {
            return
        }
    }

    /**
     * A result of true means the device is not worth an accessory switch.
     */
    private fun isMarkedDevice(device: UsbDevice): Boolean {
        var marked = true
        if (device.interfaceCount == 1) {
            Logger.logError("Usb", "------------->> check device isMarkedDevice, dev: \n$device")
            Logger.logError("Usb", " device:${String.format("USB id: %04X, product id: %04X", device.vendorId, device.productId)}")
            val intf = device.getInterface(0)
            // A single-interface device named MTP is never marked, even though class 6 is in the
            // list.
            marked = "MTP" != intf.name && "mtp" != intf.name && markedInterfaceClasses.contains(intf.interfaceClass)
            Logger.logError("Usb", " isMarkedDevice" + " result: $marked")
        } else if (device.interfaceCount > 1) {
            marked = true
            // composite devices count as marked only if every interface is HID (3) or mass storage (8) of one class
            val hidOrStorageClasses = arrayOf<Int>(3, 8)
            var firstClass = -1
            val deviceInterfaceCount = device.interfaceCount
            var index = 0
            // The class test also applies at index 0. A phone whose first interface has class 6
            // fails at once, while a keyboard whose two interfaces are both class 3 stays marked.
            while (index < deviceInterfaceCount) {
                val intf2 = device.getInterface(index)
                if (firstClass == -1) {
                    firstClass = intf2.interfaceClass
                } else if (firstClass >= 0) {
                    marked = firstClass == intf2.interfaceClass
                }
                if (marked) {
                    marked = hidOrStorageClasses.contains(firstClass)
                }
                if (!marked) {
                    break
                }
                index += 1
            }
        }
        return marked
    }
}
