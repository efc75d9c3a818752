/*
 * Implemented by a list adapter to reorder rows and to react when a row is picked up and released.
 */
package com.valledex.musicplayer.callback

import adapter.BaseViewHolder

interface ItemTouchAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onRowSelected(viewHolder: BaseViewHolder)

    fun onRowClear(viewHolder: BaseViewHolder)
}
