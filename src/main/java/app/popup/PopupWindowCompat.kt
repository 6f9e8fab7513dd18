package app.popup

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A popup that shows [layoutId], lets [binder] wire it, counts [seconds] down (the binder sees
 * each second) and then dismisses itself. On every dismiss, [dismissAction] gets [checked]
 * ("don't show again"). Also known as app.widget.LayoutPopupWindow and popup.LinkPopupWindow.
 */
open class PopupWindowCompat(
    activity: Activity,
    layoutId: Int,
    @JvmField val binder: PopupViewBinder,
    seconds: Int
) : PopupWindow(
    LayoutInflater.from(activity).inflate(layoutId, null),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {
    @JvmField
    var dismissAction: ((Boolean) -> Unit)? = null

    @JvmField
    var checked = false

    @JvmField
    var secondsLeft = seconds

    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            if (!isShowing) return
            secondsLeft--
            if (secondsLeft <= 0) {
                dismiss()
            } else {
                binder.onTick(secondsLeft, contentView)
                handler.postDelayed(this, 1000)
            }
        }
    }

    init {
        binder.onBind(this, contentView)
        setOnDismissListener {
            handler.removeCallbacks(tick)
            dismissAction?.invoke(checked)
        }
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        binder.onTick(secondsLeft, contentView)
        handler.postDelayed(tick, 1000)
    }
}
