/*
 * Spaces grid cells evenly: the horizontal gap is split between each item's left and right insets
 * by column, and every item gets a bottom gap.
 */
package app.grid

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration : RecyclerView.ItemDecoration() {
    val horizontalSpacing: Int = 4
    val verticalSpacing: Int = 4

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        val layoutManager = parent.layoutManager as GridLayoutManager
        val spanCount = layoutManager.spanCount
        val column = itemPosition % spanCount
        // Span 3, spacing 4: column 0 gets 0 and 2, column 1 gets 1 and 1, column 2 gets 2 and 0,
        // by integer division.
        outRect.set(horizontalSpacing * column / spanCount, 0, (spanCount - column - 1) * horizontalSpacing / spanCount, verticalSpacing)
    }
}
