/*
 * Shows the projected video in a CarplayView, forwards touches on it to the service's CarPlay
 * session, and covers the video with an overlay while the fragment is paused or hidden.
 * onViewCreated binds the view to the service's video receiver and to touchHandle, and applies any
 * size that fixVideoSize stored before the view existed. touchHandle maps view coordinates into
 * the session's display space and tracks at most two pointers in touchCoords, which it sends with
 * command 202 on every event. onPause releases any held touches. onResume and onHiddenChanged fade
 * the overlay out, and onDestroy stops the receiver and the decoder.
 */
package com.valdetra.carlink.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemProperties
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.valdetra.carlink.CarLink
import com.valdetra.carlink.R
import com.valdetra.carlink.carplay.CarplayView
import app.util.Logger
import kotlin.math.max
import kotlin.math.min

class CarplayFragment : Fragment() {
    private lateinit var handler: Handler
    /**
     * Holds the overlay fade that is running. Each path cancels it before it creates a new one, so
     * only one fade drives the overlay alpha at a time.
     */
    private var fadeAnimator: ObjectAnimator? = null
    var carplayView: CarplayView? = null
    lateinit var overlay: View
    /**
     * Holds a size that was requested while carplayView was still null. onViewCreated applies it
     * once and then clears it.
     */
    private var pendingSize: Size? = null
    /**
     * ACTION_MOVE reads only this many pointer indices, so a third finger is never looked at.
     */
    private val maxPointers = 2
    // primary x, y, pressed, secondary x, y, pressed
    private val touchCoords = IntArray(6)
    /**
     * -1 means the slot has no pointer bound. The ids come from MotionEvent.getPointerId, which
     * never returns a negative value.
     */
    private var primaryPointerId = -1
    private var secondaryPointerId = -1
    /**
     * Set to true on resume and when the fragment is shown, and to false on pause and when it is
     * hidden.
     */
    private val visible = java.util.concurrent.atomic.AtomicBoolean(false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Main-thread handler that onResume uses for the delayed service start.
        handler = Handler(Looper.getMainLooper())
        return inflater.inflate(R.layout.carplay_layout, container, false)
    }

    /**
     * With fit false, the view gets w by h as given. With fit true, the session's fitSize gets the
     * display maximum and w, h, and the first two entries of its result become width and height.
     * If there is no session, nothing changes.
     */
    fun fixVideoSize(w: Int, h: Int, fit: Boolean) {
        val carplayView1 = carplayView
        if (carplayView1 != null) {
            if (!fit) {
                val rlp = carplayView1.layoutParams as RelativeLayout.LayoutParams
                rlp.width = w
                rlp.height = h
                Logger.logError("HDL", "fixCarplayVideoSize updateSurfaceViewLayout ----------->> $w $h")
                carplayView1.layoutParams = rlp
                carplayView1.requestLayout()
            } else {
                val carLinkService = CarLink.me.service
                val carPlaySession = carLinkService?.carPlaySession
                if(carPlaySession != null) {
                    val size = carPlaySession.fitSize(
                        carPlaySession.maxWidthA,
                        carPlaySession. maxHeightA,
                    w, h)
                    val width = size[0]
                    val height = size[1]
                    Logger.logError("HDL", "----------->> ${size.contentToString()}")
                    Logger.logError("HDL", "fixCarplayVideoSize updateSurfaceViewLayout 01 ----------->> $width $height")
                    val rlp = carplayView1.layoutParams as RelativeLayout.LayoutParams
                    rlp.width = width
                    rlp.height = height
                    carplayView1.layoutParams = rlp
                    carplayView1.requestLayout()
                }
            }
        }
        // When the view does not exist yet, the size is kept for onViewCreated. That call always
        // passes fit as true, whatever fit was here.
        if (carplayView == null) {
            pendingSize = Size(w, h)
        }
    }

    /**
     * Scales by display size over view size. For example, a 1280x720 display in a 640x360 view
     * gives sx = sy = 2, so a touch at (100, 50) is sent as (200, 100). Results are clamped to
     * 0..w and 0..h, and the pressed flags are 1 only while the fragment is resumed. The lambda
     * always returns true.
     */
    private val touchHandle: (MotionEvent, View) -> (Boolean) = { it, view ->
        val h = (CarLink.me.service?.carPlaySession?.maxHeightA ?: 0).toFloat()
        val w = (CarLink.me.service?.carPlaySession?.maxWidthA ?: 0).toFloat()
        val sx = w / view.width
        val sy = h / view.height
        val touchIndex = it.actionIndex
        val id = it.getPointerId(touchIndex)
        Logger.logError("Touch", "-------onTouchEvent =>> view : [${view.width}  ${view.height}]  display:[${CarLink.me.service?.carPlaySession?.maxWidthA}  ${CarLink.me.service?.carPlaySession?.maxHeightA}]")
        Logger.logError("Touch", "-------onTouchEvent =>> touchHandle it.actionMasked: ${it.actionMasked} touchHandle  index: $touchIndex  id: $id pointerCount: ${it.pointerCount} - [${it.getX(touchIndex)}  ${it.getY(touchIndex)}]")
        // without a known display size the coordinates are left unchanged
        if (sx != 0f && sy != 0f) {
            when (it.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A second ACTION_DOWN while a primary pointer is bound is ignored. The
                    // secondary slot is reset to the same point, with its pressed flag at 0.
                    if (primaryPointerId < 0) {
                        primaryPointerId = id
                        touchCoords[0] = max(0, min(w.toInt(), (it.getX(touchIndex) * sx).toInt()))
                        touchCoords[1] = max(0, min(h.toInt(), (it.getY(touchIndex) * sy).toInt()))
                        touchCoords[2] = if (isResumed) 1 else 0
                        touchCoords[3] = touchCoords[0]
                        touchCoords[4] = touchCoords[1]
                        touchCoords[5] = 0
                    }
                }

                // When the primary lifts while a secondary pointer is still bound, the secondary's
                // id and its three values move into the primary slot, and the secondary is
                // unbound.
                MotionEvent.ACTION_UP -> {
                    if (id == primaryPointerId) {
                        touchCoords[0] = max(0, min(w.toInt(), (it.getX(touchIndex) * sx).toInt()))
                        touchCoords[1] = max(0, min(h.toInt(), (it.getY(touchIndex) * sy).toInt()))
                        touchCoords[2] = 0
                        primaryPointerId = -1
                        if (secondaryPointerId >= 0) {
                            primaryPointerId = secondaryPointerId
                            touchCoords[0] = touchCoords[3]
                            touchCoords[1] = touchCoords[4]
                            touchCoords[2] = touchCoords[5]
                            secondaryPointerId = -1
                        }
                    } else if (id == secondaryPointerId) {
                        touchCoords[3] = max(0, min(w.toInt(), (it.getX(touchIndex) * sx).toInt()))
                        touchCoords[4] = max(0, min(h.toInt(), (it.getY(touchIndex) * sy).toInt()))
                        touchCoords[5] = 0
                        secondaryPointerId = -1
                    }
                }

                // Updates only the pointers already bound to a slot. Others among the first two
                // indices are skipped.
                MotionEvent.ACTION_MOVE -> {
                    for (i in 0 until min(it.pointerCount, maxPointers)) {
                        val movePointerId = it.getPointerId(i)
                        val x = (it.getX(i) * sx).toInt()
                        val y = (it.getY(i) * sy).toInt()
                        if (movePointerId == primaryPointerId) {
                            touchCoords[0] = max(0, min(w.toInt(), x))
                            touchCoords[1] = max(0, min(h.toInt(), y))
                            touchCoords[2] = if (isResumed) 1 else 0
                        } else if (movePointerId == secondaryPointerId) {
                            touchCoords[3] = max(0, min(w.toInt(), x))
                            touchCoords[4] = max(0, min(h.toInt(), y))
                            touchCoords[5] = if (isResumed) 1 else 0
                        }
                    }
                }

                // Clears both pressed flags and unbinds both slots. The last coordinates stay in
                // place.
                MotionEvent.ACTION_CANCEL -> {
                    touchCoords[2] = 0
                    touchCoords[5] = 0
                    primaryPointerId = -1
                    secondaryPointerId = -1
                }

                // A third finger is ignored while a secondary pointer is bound, and so is a repeat
                // of the primary id.
                MotionEvent.ACTION_POINTER_DOWN -> {
                    if (secondaryPointerId < 0 && id != primaryPointerId) {
                        secondaryPointerId = id
                        touchCoords[3] = max(0, min(w.toInt(), (it.getX(touchIndex) * sx).toInt()))
                        touchCoords[4] = max(0, min(h.toInt(), (it.getY(touchIndex) * sy).toInt()))
                        touchCoords[5] = if (isResumed) 1 else 0
                    }
                }

                // If the primary lifts first, the secondary's id takes over the primary id and
                // both pressed flags are cleared. Slot 0 then gets that pointer's position on its
                // next ACTION_MOVE.
                MotionEvent.ACTION_POINTER_UP -> {
                    if (id == secondaryPointerId) {
                        touchCoords[3] = max(0, min(w.toInt(), (it.getX(touchIndex) * sx).toInt()))
                        touchCoords[4] = max(0, min(h.toInt(), (it.getY(touchIndex) * sy).toInt()))
                        touchCoords[5] = 0
                        secondaryPointerId = -1
                    } else if (id == primaryPointerId) {
                        touchCoords[0] = max(0, min(w.toInt(), (it.getX(touchIndex) * sx).toInt()))
                        touchCoords[1] = max(0, min(h.toInt(), (it.getY(touchIndex) * sy).toInt()))
                        touchCoords[2] = 0
                        primaryPointerId = secondaryPointerId
                        touchCoords[5] = 0
                        secondaryPointerId = -1
                    }
                }
            }
        }
        Log.e("Touch", "Event: ${touchCoords.contentToString()} pointers: ${it.pointerCount} event.actionMasked:${it.actionMasked}")
        // 202 carries the touch coordinates
        CarLink.me.service?.carPlaySession?.sendCommand(202, null, touchCoords)
        true
    }

    /**
     * Binds the view to the service's current video receiver and to touchHandle. This must happen
     * before fixVideoSize can act on the view, which is why the pending size is applied only after
     * carplayView is set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        carplayView = view.findViewById(R.id.carplay_preview)
        overlay = view.findViewById(R.id.carplay_overlay)

        carplayView?.receiver = CarLink.me.service?.videoReceiver
        carplayView?.touchCallback = touchHandle

        val size = pendingSize
        if (size != null) {
            fixVideoSize(size.width, size.height, true)
        }
        pendingSize = null
    }

    /**
     * If a finger is still marked pressed, one release event is sent first, so the session does
     * not keep a touch held while the fragment is not resumed.
     */
    override fun onPause() {
        Logger.logError("Touch", "onPause =======>>> ${touchCoords.contentToString()}")
        if (touchCoords[2] != 0 || touchCoords[5] != 0) {
            touchCoords[2] = 0
            touchCoords[5] = 0
            CarLink.me.service?.carPlaySession?.sendCommand(202, null, touchCoords)
            Logger.logError("Touch", "onPause Event: ${touchCoords.contentToString()}    \n\n\n\n")
        }
        Logger.logError("HDL", "Carplay onPause")
        // Cancelling runs the listener's onAnimationCancel, which sets the overlay to GONE. That
        // is why the overlay is made VISIBLE only after the cancel.
        fadeAnimator?.cancel()
        fadeAnimator = null
        overlay.visibility = View.VISIBLE
        overlay.alpha = 1f
        visible.set(false)
        super.onPause()
    }

    /**
     * Audio focus is requested only when the fragment is not hidden, the app is running, and codec
     * mixing is allowed or recording is active.
     */
    override fun onResume() {
        Logger.logError("HDL", "Carplay onResume isHidden: $isHidden")
        overlay.alpha = 1f
        visible.set(true)
        if (!isHidden) {
            if (CarLink.me.isAppRunning) {
                if (CarLink.isCodecMixAllowed || CarLink.me.isRecording) {
                    CarLink.me.service?.carPlaySession?.requestAudioFocus()
                }
            }
        }
        super.onResume()
        // Same order as in onPause: cancel first, because the cancel callback hides the overlay,
        // then make the overlay VISIBLE again.
        fadeAnimator?.cancel()
        fadeAnimator = null
        overlay.visibility = View.VISIBLE
        // Waits 500 ms and then fades the overlay from its current alpha, which is 1 here, to 0
        // over 800 ms. It becomes GONE when the fade ends or is cancelled.
        fadeAnimator =
            ObjectAnimator.ofFloat(overlay, "alpha", overlay.alpha, 0f).apply {
                duration = 800L
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        overlay.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        overlay.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                startDelay = 500
            }
        fadeAnimator?.start()

        // Sets the system property to the string "1" each time the fragment resumes.
        SystemProperties.set("sys.carlink.type", 1.toString())
        // After 500 ms, starts the auto-control service if usbCaptureSwitch is on at that moment.
        // If the fragment has been detached by then, context is null and nothing starts.
        handler.postDelayed(Runnable {
            if (CarLink.me.usbCaptureSwitch) {
                val autoControl = Intent("com.example.action.START_AUTO_APP")

                autoControl.setClassName("com.example.autocontrol", "com.example.autocontrol.service.AutoControlService")
                context?.startService(autoControl)
            }
        }, 500)
    }

    /**
     * Stops the video receiver and then the view's live decoder.
     */
    override fun onDestroy() {
        Logger.logError("HDL", "Carplay onDestroy")

        val view = carplayView
        if (view != null) {
            view.receiver?.stopReceiver()
            val liveCodec = view.liveCodec
            if (liveCodec != null) {
                val codec = liveCodec.mOwner.codec
                if (codec != null) {
                    // The running flag is cleared before the codec is stopped. The reference is
                    // released and set to null afterwards, so a later pass finds no codec to
                    // release.
                    liveCodec.running.set(false)
                    try {
                        codec.stop()
                    } catch (e: Exception) {
                        // a failed stop still releases the codec below
                    }
                    liveCodec.mOwner.codec?.release()
                    liveCodec.mOwner.codec = null
                }
            }
        }
        super.onDestroy()
    }

    /**
     * Hiding shows the overlay at full opacity without an animation. Showing requests audio focus
     * without the isAppRunning check that onResume makes, asks for a relayout, and repeats the
     * delayed fade from onResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger.logError("HDL", "Carplay onHiddenChanged $hidden carplay_preview : $carplayView")
        visible.set(!hidden)
        if (hidden) {
            overlay.visibility = View.VISIBLE
            overlay.alpha = 1f
        } else {
            if (CarLink.isCodecMixAllowed || CarLink.me.isRecording) {
                CarLink.me.service?.carPlaySession?.requestAudioFocus()
            }
            fadeAnimator?.cancel()
            fadeAnimator = null

            carplayView?.requestLayout()
            fadeAnimator =
                ObjectAnimator.ofFloat(overlay, "alpha", overlay.alpha, 0f).apply {
                    duration = 800L
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            overlay.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            overlay.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                    startDelay = 500
                }
            fadeAnimator?.start()
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
