package popup

/** The name MainActivity keeps its popups under. */
typealias LinkPopupWindow = app.widget.LayoutPopupWindow
