/*
 * Takes over touch events while a drag selection runs: each move is matched to the row under the
 * finger and reported to DragListener instead of scrolling the list. setDragSelectActive starts a
 * drag at an anchor row and resets the tracked range. Lifting the finger or cancelling the gesture
 * ends the drag.
 */
package com.valledex.musicplayer.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView with drag-to-select: after setDragSelectActive(position) it follows the finger
 * until it lifts and reports, on each new row, the anchor, the row under the finger and the lowest
 * and highest rows reached so far.
 */
class RecyclerviewCustom @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    interface DragListener {
        fun onDragStart(position: Int)

        fun onDragRange(initial: Int, current: Int, minReached: Int, maxReached: Int)
    }

    private var dragListener: DragListener? = null
    private var dragSelectActive = false
    private var initialSelection = NO_POSITION
    private var lastDraggedIndex = NO_POSITION
    private var minReached = NO_POSITION
    private var maxReached = NO_POSITION

    fun setupDragListener(listener: DragListener?) {
        dragListener = listener
    }

    fun setDragSelectActive(position: Int) {
        // A second call during a running drag is ignored, so the anchor cannot move in the middle
        // of a gesture.
        if (dragSelectActive) return
        initialSelection = position
        lastDraggedIndex = NO_POSITION
        minReached = NO_POSITION
        maxReached = NO_POSITION
        dragSelectActive = true
        dragListener?.onDragStart(position)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val listener = dragListener
        // Without an active drag and a listener, touches behave as in a plain RecyclerView.
        if (!dragSelectActive || listener == null) return super.dispatchTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val child = findChildViewUnder(event.x, event.y)
                val position = if (child == null) NO_POSITION else getChildAdapterPosition(child)
                // Moves over gaps between rows, or within the same row, report nothing.
                if (position != NO_POSITION && position != lastDraggedIndex) {
                    lastDraggedIndex = position
                    if (minReached == NO_POSITION || position < minReached) minReached = position
                    if (maxReached == NO_POSITION || position > maxReached) maxReached = position
                    listener.onDragRange(initialSelection, position, minReached, maxReached)
                    // A return to the anchor first reports the full range reached and then
                    // collapses it to the anchor. With anchor 5, moving over 5 to 8 and back to 5
                    // reports (5, 5, 5, 8) on the return, and a move on to 4 then reports (5, 4,
                    // 4, 5).
                    if (position == initialSelection) {
                        minReached = position
                        maxReached = position
                    }
                }
                // Moves are consumed so that the list does not scroll under the finger.
                return true
            }
            // Up and cancel end the drag and still pass on to the normal handling.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragSelectActive = false
        }
        return super.dispatchTouchEvent(event)
    }
}
