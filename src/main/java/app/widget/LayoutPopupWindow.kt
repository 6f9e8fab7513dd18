package app.widget

import android.app.Activity
import app.popup.PopupViewBinder
import app.popup.PopupWindowCompat

/** The name MainActivityTask builds the popups under; all of it is [PopupWindowCompat]. */
class LayoutPopupWindow(activity: Activity, layoutId: Int, binder: PopupViewBinder, seconds: Int) :
    PopupWindowCompat(activity, layoutId, binder, seconds)
