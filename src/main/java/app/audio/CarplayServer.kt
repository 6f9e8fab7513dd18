/*
 * Connects to a binder service looked up by reflection, registers a callback stub on it and sends
 * it commands as raw Parcel transactions. The constructor posts run() on a private handler thread;
 * run() fetches the binder, links to its death, registers callbackStub and then calls startCarPlay
 * on each listener. When the binder dies, listeners get callback(false), binder is cleared and
 * run() is posted again after 800 ms. Every command goes through transact, which returns false
 * while binder is null. Media key codes are mapped onto these commands, and audio focus is
 * requested and released through the service's AudioManager.
 */
package app.audio

import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Parcel
import android.os.SystemClock
import android.os.SystemProperties
import android.util.Size
import android.view.Surface
import app.carlink.CarPlayLauncher
import app.carlink.ServiceTask
import app.link.ConnectionListener
import app.reflect.ReflectionHelper
import app.util.Logger
import com.valdetra.carlink.CarLink

/** Миниатюрный AIDL-клиент carplay-сервиса через reflection + Parcel.obtain per-call. */
class CarplayServer(launcher: CarPlayLauncher) : IBinder.DeathRecipient, Runnable, ConnectionListener {

  /**
   * Starts with the constructor's launcher; each entry gets startCarPlay after a successful lookup
   * and callback(false) on binder death.
   */
  @JvmField val listeners = HashSet<CarPlayLauncher>().apply { add(launcher) }
  /**
   * run(), the death retries and the ServiceTask posted from onMediaKey all execute on this
   * thread's looper.
   */
  var handler: Handler = HandlerThread("LinkServer-${CarplayServer::class}")
    .apply { start() }
    .let { Handler(it.looper) }

  @JvmField var binder: IBinder? = null
  /**
   * Last target sent with command 210 (2 or 3); starting at 0 means the first setVideoPlay call
   * always sends.
   */
  @JvmField var lastCode = 0
  @JvmField var state = 0
  @JvmField var paused = false
  @JvmField var maxWidthA = 1024
  @JvmField var maxHeightA = 600
  @JvmField var maxWidthB = 1024
  @JvmField var maxHeightB = 600
  @JvmField val protocolVersion = 0x14B
  @JvmField var protocolRevision = 0xBB
  @JvmField val callbackStub = CarplayListener()

  /**
   * Clearing binder makes every later command fail fast until run() finds the service again.
   */
  override fun binderDied() {
    Logger.logError("HDL", "CarplayListener binderDied !!")
    listeners.forEach {
      Logger.logError("HDL", "---------->>>  onDeath ")
      it.callback?.invoke(false)
    }
    binder = null
    handler.postDelayed(this, 800)
  }

  /**
   * Writes the interface token, then all ints, then the strings, in that order. It returns true
   * only when the transaction succeeds and the reply's first int is at least 0; an exception gives
   * false. Both parcels are recycled in every case.
   */
  fun sendCommand(code: Int, args: Array<String>?, ints: IntArray): Boolean {
    val data = Parcel.obtain(); val reply = Parcel.obtain()
    return try {
      data.writeInterfaceToken(PKG_LINK_SERVER)
      ints.forEach { data.writeInt(it) }
      args?.forEach(data::writeString)
      val ok = transact(code, data, reply)
      ok && reply.readInt() >= 0
    } catch (e: Exception) { e.printStackTrace(); false }
    finally { data.recycle(); reply.recycle() }
  }

  /**
   * Returns the reply's first int, or -1 when there is no binder, the transaction fails or an
   * exception is thrown.
   */
  fun sendCommandForResult(code: Int, vararg ints: Int): Int {
    val data = Parcel.obtain(); val reply = Parcel.obtain()
    return try {
      data.writeInterfaceToken(PKG_LINK_SERVER)
      ints.forEach { data.writeInt(it) }
      if (transact(code, data, reply)) reply.readInt() else -1
    } catch (e: Exception) { e.printStackTrace(); -1 }
    finally { data.recycle(); reply.recycle() }
  }

  fun setSurface(surface: Surface?) {
    val data = Parcel.obtain(); val reply = Parcel.obtain()
    try {
      data.writeInterfaceToken(PKG_LINK_SERVER)
      // The payload is a presence flag, 1 followed by the parcelled surface or 0 alone for null;
      // this call uses raw code 4 instead of the shifted code built by transact.
      if (surface != null) {
        data.writeInt(1)
        surface.writeToParcel(data, 0)
      } else {
        data.writeInt(0)
      }
      if (binder?.transact(4, data, reply, 0) == true) reply.readInt()
      reply.readException()
      if (reply.readInt() != 0 && surface != null) surface.readFromParcel(reply)
    } catch (e: Exception) { e.printStackTrace() }
    finally { data.recycle(); reply.recycle() }
  }

  fun transact(code: Int, data: Parcel, reply: Parcel): Boolean {
    val b = binder ?: return false
    // Shifts the command into the upper bits and sets the low bits to 2, e.g. code 210 becomes
    // 210*256 + 2 = 53762.
    return b.transact((code shl 8) or 2, data, reply, 0)
  }

  override fun run() {
    // Drops any other pending retry, so only the one posted below can be queued afterwards.
    handler.removeCallbacks(this)
    // Null when the service is not registered, which skips registration and leads to the property
    // check below.
    binder = ReflectionHelper.invoke("android.os.ServiceManager", null, "getService", PKG_CARPLAY) as IBinder?
    binder?.let { b ->
      b.linkToDeath(this, 0)
      val cb = callbackStub
      var result = false
      val data = Parcel.obtain(); val reply = Parcel.obtain()
      try {
        data.writeInterfaceToken(PKG_LINK_SERVER)
        data.writeStrongBinder(cb)
        b.transact(3, data, reply, 0)
        // The result is only logged; listeners are started whether or not registration succeeded.
        result = reply.readInt() != 0
        reply.readException()
      } catch (_: Exception) {}
      finally { reply.recycle(); data.recycle() }
      Logger.logError("HDL", "CarplayListener register result:$result")
      listeners.forEach { it.startCarPlay(this) }
    }
    Logger.logError("HDL", "=================>>>  CarplayServer Start!! $binder")
    // A retry is scheduled only here: the property is set to 0 and back to 1 with a 20 ms pause,
    // then run() is posted again in 800 ms. If the property is not 1, no further lookup happens.
    if (binder == null && SystemProperties.getInt("sys.fyt.carplay", -1) == 1) {
      SystemProperties.set("sys.fyt.carplay", "0")
      try { Thread.sleep(20) } catch (e: InterruptedException) { e.printStackTrace() }
      SystemProperties.set("sys.fyt.carplay", "1")
      handler.postDelayed(this, 800)
    }
  }

  // ===== High-level commands =====
  fun computeVideoSize(width: Int, height: Int): Size {
    // Chooses a portrait or landscape 1920x1080 bound, fits into it and rounds each side down to a
    // multiple of 8. For 1024x600: scale min(1.875, 1.8) = 1.8 gives 1843x1080, then 1840x1080.
    val ratio = width.toFloat() / height
    val (baseW, baseH) = if (ratio <= 1f) 1080 to 1920 else 1920 to 1080
    val (fw, fh) = fitSize(width, height, baseW, baseH)
    return Size(fw - (fw % 8), fh - (fh % 8))
  }

  fun fitSize(width: Int, height: Int, maxW: Int, maxH: Int): IntArray {
    // Uniform scale by the tighter bound; adding 0.5 before truncation rounds to the nearest
    // integer.
    val s = minOf(maxW.toFloat() / width, maxH.toFloat() / height)
    return intArrayOf((width * s + 0.5f).toInt(), (height * s + 0.5f).toInt())
  }

  fun setVideoPlay(play: Boolean) {
    val target = if (play) 3 else 2
    if (target != lastCode) {
      Logger.logError("HDL", "============================>>> CarPlay videoPlay from $lastCode to $target")
      Logger.logError("HDL", "============================>>> CarPlay linkstate: ${CarLink.me.mode}  isUIShowing: ${CarLink.me.ready} video play: ${if (play) "Start" else "End"} Projection !!!")
      sendCommand(210, null, intArrayOf(target))
      lastCode = target
    }
  }

  fun setAudioOutput(enabled: Boolean) {
    when {
      // On enable, command 208 gets 1 then 0; on disable, 3 then 0 but only in wireless mode,
      // otherwise nothing is sent.
      enabled -> { sendCommand(208, null, intArrayOf(1)); sendCommand(208, null, intArrayOf(0)) }
      !enabled && CarLink.me.isWirelessMode -> { sendCommand(208, null, intArrayOf(3)); sendCommand(208, null, intArrayOf(0)) }
    }
  }

  /**
   * Copies persist.lsec.cp.audiooff (0 when the reflective call yields null) into
   * sys.lsec.cp.audiooff, posts linkType 1 and linkState 254 to the app model, then sends command
   * 200 with value.
   */
  fun applyAudioOff(value: Int) {
    val persisted = ReflectionHelper.invokeWithTypes("android.os.SystemProperties", null, "getInt",
      arrayOf<Class<*>>(String::class.java, Int::class.javaPrimitiveType!!), "persist.lsec.cp.audiooff", 0) as Int? ?: 0
    SystemProperties.set("sys.lsec.cp.audiooff", persisted.toString())
    val model = CarLink.me.appModel
    model.linkType.postValue(1)
    model.linkState.postValue(254)
    sendCommand(200, null, intArrayOf(value))
  }

  fun setMusicPlaying(playing: Boolean) {
    val flag = if (playing) "Play" else "Pause"
    Logger.logError("HDL", "============================>>> CarPlay Music $flag !!!")
    sendCommand(216, null, intArrayOf(if (playing) 1 else 0))
  }

  fun syncVoiceState() {
    // A null voice state counts as off.
    val enable = if (CarLink.me.appModel.voiceState.value == true) 1 else 0
    Logger.logError("HDL", "vocie state: ${CarLink.me.appModel.voiceState.value == true} to enable : $enable")
    sendCommand(205, null, intArrayOf(enable))
  }

  @JvmField var audioFocusRequested = false
  /**
   * Both timestamps use elapsedRealtime and are set only by stopLink.
   */
  @JvmField var lastLinkTime = 0L
  @JvmField var lastStopTime = 0L

  companion object {
    private const val PKG_LINK_SERVER = "CarplayServer.ICarplayService"
    private const val PKG_CARPLAY = "CarplayServer"

    @JvmStatic
    fun stopLink(server: CarplayServer) {
      Logger.logError("HDL", "linkStop  =======>>   aync: 0  delay: ${true}")
      val now = SystemClock.elapsedRealtime()
      if (!CarLink.me.isConnected) server.lastStopTime = now
      server.lastLinkTime = now
      server.sendCommand(201, null, intArrayOf(0))
      CarLink.me.appModel.cutEvent.postValue(Int.MIN_VALUE)
    }
  }

  /**
   * Most keys are sent through the service's carPlaySession rather than this instance; 4112 uses
   * this instance directly.
   */
  override fun onMediaKey(code: Int) {
    Logger.logError("HDL", "-------->>> onKey keyCode: $code")
    if (!CarLink.me.isAppRunning) return
    // In wireless mode only 4099, 4100 and 4108 to 4111 pass this filter.
    if (CarLink.me.isWirelessMode && code !in setOf(4100, 4099, 4109, 4108, 4111, 4110)) return
    val svc = CarLink.me.service ?: return
    when (code) {
      4097 -> svc.carPlaySession?.sendCommand(207, null, intArrayOf(4))
      4098 -> svc.carPlaySession?.sendCommand(207, null, intArrayOf(5))
      4099 -> svc.carPlaySession?.setAudioOutput(true)
      4100 -> svc.carPlaySession?.setAudioOutput(false)
      // When the UI is not ready, the app is launched and ServiceTask(svc, 12) runs 800 ms later;
      // otherwise the voice state is synced.
      4101 -> if (!CarLink.me.ready) {
        svc.launchSelfIfNeeded(true)
        handler.postDelayed(ServiceTask(svc, 12), 800)
      } else {
        svc.carPlaySession?.syncVoiceState()
      }

      4102 -> svc.carPlaySession?.sendCommand(207, null, intArrayOf(1))
      4103 -> svc.carPlaySession?.sendCommand(207, null, intArrayOf(2))
      4104 -> svc.carPlaySession?.sendCommand(207, null, intArrayOf(3))
      4105 -> svc.carPlaySession?.sendCommand(203, null, intArrayOf(3, -1))
      4106 -> svc.carPlaySession?.sendCommand(203, null, intArrayOf(3, 1))
      // Sends value 1 then value 0 for the same first argument, as 4112 does below.
      4107 -> {
        Logger.logError("HDL", "=================>>> clickBtn action: 2")
        CarLink.me.service?.carPlaySession?.sendCommand(203, null, intArrayOf(2, 1))
        CarLink.me.service?.carPlaySession?.sendCommand(203, null, intArrayOf(2, 0))
      }

      // In wireless mode 4109 and 4111 turn audio output off and 4108 and 4110 turn it on;
      // otherwise they send command 207 with 4 or 5.
      4109 -> {
          if (CarLink.me.isWirelessMode) {
              svc.carPlaySession?.setAudioOutput(false)
          } else {
              svc.carPlaySession?.sendCommand(207, null, intArrayOf(4))
          }
      }
      4111 -> {
          if (CarLink.me.isWirelessMode) {
              svc.carPlaySession?.setAudioOutput(false)
          } else {
              svc.carPlaySession?.sendCommand(207, null, intArrayOf(5))
          }
      }

      4108 -> {
          if (CarLink.me.isWirelessMode) {
              svc.carPlaySession?.setAudioOutput(true)
          } else {
              svc.carPlaySession?.sendCommand(207, null, intArrayOf(5))
          }
      }
      4110 -> {
          if (CarLink.me.isWirelessMode) {
              svc.carPlaySession?.setAudioOutput(true)
          } else {
              svc.carPlaySession?.sendCommand(207, null, intArrayOf(4))
          }
      }

      4112 -> {
        sendCommand(203, null, intArrayOf(0, 1))
        sendCommand(203, null, intArrayOf(0, 0))
      }
    }
  }

  /**
   * -1 means no focus is held. Releasing resets it to -1 even when state is not 1 and nothing is
   * abandoned.
   */
  @JvmField var navFocusType = -1
  @JvmField val navFocusListener = IgnoreFocusListener(0)
  fun releaseNaviFocus() {
    Logger.logError("HDL", "===========================>>>>  releaseNaviFocus  type:: ${CarLink.me.state}")
    if (navFocusType == -1) return
    if (CarLink.me.state == 1) {
      CarLink.me.service?.audioManager?.abandonAudioFocus(navFocusListener)
    }
    navFocusType = -1
  }

  /**
   * Same -1 convention and release rule as the navigation focus above.
   */
  @JvmField var voiceFocusType = -1
  @JvmField val voiceFocusListener = IgnoreFocusListener(1)
  fun releaseVoiceFocus() {
    Logger.logError("HDL", "===========================>>>>  releaseVoiceFocus  type:: ${CarLink.me.state}")
    if (voiceFocusType == -1) return
    if (CarLink.me.state == 1) {
      CarLink.me.service?.audioManager?.abandonAudioFocus(voiceFocusListener)
    }
    voiceFocusType = -1
  }

  @JvmField val audioFocusCallback = CarAudioFocusListener(this)
  @Suppress("DEPRECATION")
  fun requestAudioFocus() {
    Logger.logError("HDL", "===========================>>>>  requestAudioFocus  type:: ${CarLink.me.state}")
    // Skips repeat requests only while the last result was 1, the AudioManager granted code; any
    // other stored result lets a later call request again.
    if (audioFocusRequested && audioFocusCallback.focusState == 1) return
    if (CarLink.me.state != 1) return
    val svc = CarLink.me.service
    // With no service or audio manager, the result is -1.
    val result = svc?.audioManager?.requestAudioFocus(audioFocusCallback, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ?: -1
    audioFocusCallback.focusState = result
    audioFocusRequested = true
    Logger.logError("HDL", "===========================>>>>  requestAudioFocus  type:: ${CarLink.me.state}  $result")
  }

  init {
    // CarLink должен быть уже инициализирован
    CarLink.me
    // One platform value delays the first lookup by 2500 ms; every other value, including the
    // empty default, starts it at once.
    val cpuVersion = ReflectionHelper.invoke("android.os.SystemProperties", null, "get", "ro.fyt.realplatform", "") as String
    val delay = if (cpuVersion == "813CM") 2500L else 0L
    handler.postDelayed(this, delay)
  }
}
