/*
 * Offsets each item inside its grid cell so that the gaps come out equal, working from the item's
 * column and row alone.
 */
package com.ixveren.livechat_hookup_random_holla.widget.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the items of a grid evenly: the list is [width] wide, each item [itemWidth] wide, with [space]
 * before the first column, between columns, after the last one and between the rows of [count] items.
 */
class GridSpaceDecoration(
    private val count: Int,
    private val width: Int,
    private val itemWidth: Int,
    private val space: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // Outside a GridLayoutManager, every item counts as one column.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        val cell = width / spanCount
        // Left and right share each cell's slack: width 1000, two columns, itemWidth 470 and space
        // 20 give column 0 left 20 and right 10, and column 1 left 10 and right 20.
        outRect.left = space + column * (itemWidth + space) - column * cell
        outRect.right = cell - itemWidth - outRect.left
        // Only the last row gets no space below it: with count 5 and two columns, position 4 gets
        // 0.
        outRect.bottom = if (position / spanCount < (count - 1) / spanCount) space else 0
    }
}
