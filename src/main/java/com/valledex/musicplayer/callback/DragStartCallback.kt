/*
 * A single-method callback through which a row asks for its drag to begin.
 */
package com.valledex.musicplayer.callback

import androidx.recyclerview.widget.RecyclerView

fun interface DragStartCallback {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
