/*
 * Turns ItemTouchHelper drag events into ItemTouchAdapter calls. A move becomes onItemMove, and
 * the start and end of a drag become onRowSelected and onRowClear.
 */
package com.valledex.musicplayer.callback

import adapter.BaseViewHolder
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows move up and down when dragged from their handle; a long press is left to selection and
 * there is no swipe.
 */
class ItemTouchCallback(private val adapter: ItemTouchAdapter) : ItemTouchHelper.Callback() {

    /**
     * With long-press drag turned off, a drag starts only when something calls
     * ItemTouchHelper.startDrag.
     */
    override fun isLongPressDragEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        adapter.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        // Returning true tells the helper that the move happened, so it keeps tracking the row at
        // its new place.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // When a drag ends the helper passes null here, which the type check skips; clearView
        // handles the end of the drag.
        if (viewHolder is BaseViewHolder) adapter.onRowSelected(viewHolder)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is BaseViewHolder) adapter.onRowClear(viewHolder)
    }
}
