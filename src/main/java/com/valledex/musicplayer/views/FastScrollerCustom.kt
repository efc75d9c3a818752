/*
 * Draws a scroll thumb whose size and place come from a sibling RecyclerView's scroll range,
 * extent and offset. A touch's height is mapped onto an adapter position, and the list jumps
 * there. The list is found among the parent's children when this view is attached, a scroll
 * listener redraws the thumb on every scroll, and both are dropped on detach.
 */
package com.valledex.musicplayer.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A fast-scroll thumb beside the list of the same parent: it shows where the list is and a drag
 * on it scrolls the list. refresh() redraws it after the list changed.
 */
class FastScrollerCustom @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x80808080.toInt() }
    private var recyclerView: RecyclerView? = null
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val parent = parent as? ViewGroup ?: return
        // The first RecyclerView child is used. If there is none at attach time, the thumb stays
        // empty and touches are ignored.
        recyclerView = (0 until parent.childCount).map { parent.getChildAt(it) }
            .firstOrNull { it is RecyclerView } as RecyclerView?
        recyclerView?.addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromWindow() {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = null
        super.onDetachedFromWindow()
    }

    fun refresh() = invalidate()

    override fun onDraw(canvas: Canvas) {
        val list = recyclerView ?: return
        val range = list.computeVerticalScrollRange()
        val extent = list.computeVerticalScrollExtent()
        // Nothing is drawn when the whole list fits, which also keeps range - extent below from
        // being zero.
        if (range <= extent || height == 0) return
        // Uses integer math. For example, height 1000, extent 500 and range 2000 give a 250 px
        // thumb, and offset 750 places its top at 750 * 750 / 1500 = 375.
        val thumb = height * extent / range
        val top = (height - thumb) * list.computeVerticalScrollOffset() / (range - extent)
        canvas.drawRect(0f, top.toFloat(), width.toFloat(), (top + thumb).toFloat(), thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val list = recyclerView ?: return false
        val count = list.adapter?.itemCount ?: 0
        if (count == 0 || height == 0) return false
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE) {
            val fraction = (event.y / height).coerceIn(0f, 1f)
            // The touch height picks a position; for example, a touch halfway down a list of 101
            // items jumps to position 50.
            list.scrollToPosition(((count - 1) * fraction).toInt())
            invalidate()
            return true
        }
        // Up is consumed to close the gesture; other actions are ignored.
        return event.actionMasked == MotionEvent.ACTION_UP
    }
}
