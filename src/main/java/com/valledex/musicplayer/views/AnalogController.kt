/*
 * Draws a round knob with a mark pointing at the current step, and turns touch positions around
 * its centre into steps. setProgress sets the step from outside without calling the listener. A
 * touch that lands on a new step redraws the knob and reports the step. Angles follow atan2 on
 * screen and grow clockwise from the right.
 */
package com.valledex.musicplayer.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A rotary knob of whole steps from 1 to 19 over a 270° sweep. Turning it by touch reports the new
 * step to the listener; setProgress only moves it.
 */
class AnalogController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    fun interface OnProgressChangedListener {
        fun onProgressChanged(progress: Double)
    }

    private var progress = MIN_STEP
    private var listener: OnProgressChangedListener? = null
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF607D8B.toInt() }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFF9800.toInt()
        strokeWidth = 6f
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener?) {
        this.listener = listener
    }

    fun setProgress(value: Double) {
        // Rounds and then clamps, e.g. 4.6 gives 5 and 25 gives 19.
        progress = value.roundToInt().coerceIn(MIN_STEP, MAX_STEP)
        invalidate()
    }

    /** The angle of a step, in degrees, measured like atan2 (0 = right, clockwise on screen). */
    private fun angleOf(step: Int) = START_ANGLE + SWEEP * (step - MIN_STEP) / (MAX_STEP - MIN_STEP)

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(cx, cy) * 0.9f
        canvas.drawCircle(cx, cy, radius, knobPaint)
        val angle = Math.toRadians(angleOf(progress).toDouble())
        canvas.drawLine(cx, cy, cx + (radius * cos(angle)).toFloat(), cy + (radius * sin(angle)).toFloat(), markPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_DOWN && event.actionMasked != MotionEvent.ACTION_MOVE) {
            // Up is consumed to end the gesture; other actions are left unhandled.
            return event.actionMasked == MotionEvent.ACTION_UP
        }
        var angle = Math.toDegrees(atan2((event.y - height / 2f).toDouble(), (event.x - width / 2f).toDouble())).toFloat()
        // Angles below 90° are moved up by one turn so that the last part of the sweep, 360° to
        // 405°, stays continuous. For example, 30° becomes 390°, giving a fraction of 255 / 270 ≈
        // 0.944 and step 18.
        if (angle < START_ANGLE - 45f) angle += 360f
        // Touches in the gap below the centre clamp to the nearer end: 60° becomes 420° and gives
        // step 19, while 100° gives step 1.
        val fraction = ((angle - START_ANGLE) / SWEEP).coerceIn(0f, 1f)
        val step = MIN_STEP + (fraction * (MAX_STEP - MIN_STEP)).roundToInt()
        // Moves that stay within one step report nothing.
        if (step != progress) {
            progress = step
            invalidate()
            listener?.onProgressChanged(step.toDouble())
        }
        return true
    }

    private companion object {
        const val MIN_STEP = 1
        const val MAX_STEP = 19
        const val START_ANGLE = 135f
        const val SWEEP = 270f
    }
}
