/*
 * Shows CarPlay video on a SurfaceView and ties decoding to the surface's lifecycle. When
 * defSurfaceCodec is true, the surface goes straight to the CarPlay session; otherwise a
 * VideoCodec built from receiver is fed by its own input and drain threads and is paused when the
 * surface is destroyed. Each surface creation posts a VideoPlayStarter task 250 ms later, which is
 * cancelled on surface destruction and window detach.
 */
package com.valdetra.carlink.carplay

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.audio.InputFeedThread
import app.audio.OutputDrainThread
import app.audio.VideoCodec
import app.audio.VideoPlayStarter
import app.audio.VideoReceiver
import app.util.Logger
import com.valdetra.carlink.CarLink

class CarplayView : SurfaceView, SurfaceHolder.Callback {

    constructor(context: Context) : super(context) {
        holder.addCallback(this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        holder.addCallback(this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        holder.addCallback(this)
    }

    /**
     * Read from CarLink once, on first access, so later changes there do not switch this view's
     * path.
     */
    val defSurfaceCodec by lazy { CarLink.me.defSurfaceCodec }

    val mHandler by lazy { Handler() }
    var receiver: VideoReceiver? = null
    var touchCallback: ((MotionEvent, CarplayView) -> Boolean)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        requestFocus()
        Logger.logError("HDL", "onAttachedToWindow CarplayView ============>>>")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeCallbacks(pollTask)
        Logger.logError("HDL", "onDetachedFromWindow CarplayView ============>>>")
    }

    /**
     * When a callback is set, its result alone decides whether the event is consumed, and the
     * default handling is skipped.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val cb = touchCallback

        return if (cb != null) {
            cb(event, this)
        } else {
            super.onTouchEvent(event)
        }
    }

    fun setup(width: Int, height: Int) {

    }

    override fun onDisplayHint(hint: Int) {
        super.onDisplayHint(hint)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Logger.logError("HDL", "------->>  CarPlay CarplayView surfaceChanged ${CarLink.me}   ${CarLink.me.service?.videoReceiver?.running}")
        // ready is set only when CarLink is both started and its app is running; otherwise a
        // surface change leaves ready as it was.
        if (CarLink.me.started) {
            if (CarLink.me.isAppRunning) {
                CarLink.me.ready = true
            }
        }
    }

    var liveCodec: VideoCodec? = null
    override fun surfaceCreated(holder: SurfaceHolder) {
        Logger.logError("HDL", "------->>  CarPlay CarplayView surfaceCreated $this  receiver: ${receiver}")
        if (defSurfaceCodec) {
            CarLink.me.service?.carPlaySession?.setSurface(holder.surface)
        } else {
            // When receiver is set, a new VideoCodec replaces liveCodec on every surface creation;
            // with no receiver, the codec from an earlier surface is reused.
            receiver?.let {
                Logger.logError("HDL", "------- surfaceCreated liveCodec $this")
                liveCodec = VideoCodec(it)

            }
            liveCodec?.let { codec ->
                this.holder?.let { codec.surface = it.surface }
            }
            liveCodec?.let {
                synchronized(it) {
                    Logger.logError(
                        "HDL",
                        "000 ----------->>>  mediaCodec start suface: ${it.surface} carplay link: ${CarLink.me.isAppRunning}  link state ${CarLink.me.mode}"
                    )
                    if (it.surface != null) {
                        if (CarLink.me.isAppRunning) {
                            it.prepare()
                            // Threads start once per codec: a codec that already has an input
                            // thread, such as one recreated after surfaceDestroyed paused it, goes
                            // straight to the unpause step.
                            if (it.mInputThread == null) {
                                Logger.logError("HDL", "00 ----------->>>  mediaCodec start")
                                val thread = InputFeedThread(it)
                                it.running.set(true)
                                thread.start()
                                it.mInputThread = thread
                                if (it.mOutputThread == null) {
                                    val drainThread = OutputDrainThread(it)
                                    drainThread.start()
                                    it.mOutputThread = drainThread
                                }
                                if (!it.mOwner.isAlive) {
                                    it.mOwner.start()
                                }
                            }
                            // A codec reused after pause() resumes here, with paused and the input
                            // thread's quit flag cleared.
                            if (it.paused) {
                                it.paused = false
                                it.mInputThread?.quit = false
                            }
                        }
                    }
                }
            }
        }
        Logger.logError("HDL", "------- CarplayView start  00 ${CarLink.me.service?.carPlaySession}")

        // Removing before posting keeps at most one pending pollTask, even if surfaceCreated runs
        // again within 250 ms.
        mHandler.removeCallbacks(pollTask)
        mHandler.postDelayed(pollTask, 250L)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Only the session path has its surface cleared; the codec path keeps its threads and is
        // paused below, so a later surfaceCreated can resume it.
        if (defSurfaceCodec) {
            CarLink.me.service?.carPlaySession?.setSurface(null)
        }
        Logger.logError("HDL", "------->>  CarPlay CarplayView surfaceDestroyed start!! $this")
        mHandler.removeCallbacks(pollTask)
        CarLink.me.service?.carPlaySession?.setVideoPlay(false)

        if (!defSurfaceCodec) {
            liveCodec?.apply {
                pause()
            }
        }
        Logger.logError("HDL", "------- surfaceDestroyed end!! $this")
    }

    /**
     * The same instance is used for every post and removal, which is what lets removeCallbacks
     * cancel a pending run.
     */
    private val pollTask = VideoPlayStarter()
}
