/*
 * A LinearLayoutManager that turns off predictive item animations and changes nothing else.
 */
package com.valledex.musicplayer.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The library lists are refilled in place; without predictive animations a refill never runs
 * against a stale item count.
 */
class MyLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    override fun supportsPredictiveItemAnimations() = false
}
