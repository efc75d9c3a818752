/*
 * Lets the user pick the home-screen widget's background and text colours from fixed rows of
 * swatches. onCreate fills two rows with the same swatches, each row tied to a different
 * preference setter, then draws the preview from the stored colours. A swatch tap goes through
 * choose, which stores the colour, moves it to the front of the recent-colours list, redraws the
 * preview and pushes new views to every widget. Done returns the widget id from the launching
 * intent as the activity's result.
 */
package com.valledex.musicplayer.activities

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.AppPreferences
import com.valledex.musicplayer.R
import com.valledex.musicplayer.widget.MusicWidgetProvider

/**
 * Chooses the widget's background and text colours from a few swatches; each choice is stored,
 * joins the recent colours and redraws the widgets.
 */
class WidgetConfigureActivity : AppCompatActivity() {
    private lateinit var preferences: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_configure)
        preferences = AppPreferences(this)
        // Each row gets its own setter, so the same swatch colour writes backgroundColor in one
        // row and textColor in the other.
        addSwatches(R.id.backgroundColors) { preferences.backgroundColor = it }
        addSwatches(R.id.textColors) { preferences.textColor = it }
        showPreview()
        findViewById<View>(R.id.done).setOnClickListener {
            // The id falls back to INVALID_APPWIDGET_ID when the launching intent has none, and it
            // is returned either way.
            val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
            finish()
        }
    }

    private fun addSwatches(rowId: Int, store: (Int) -> Unit) {
        val row = findViewById<LinearLayout>(rowId)
        for (color in SWATCHES) {
            // Width 0 with weight 1 splits the row equally among the six swatches.
            row.addView(View(this).apply {
                // An outline, so that a swatch of the screen's own colour still shows.
                background = GradientDrawable().apply {
                    setColor(color)
                    setStroke(resources.getDimensionPixelSize(R.dimen.swatch_outline), Color.GRAY)
                }
                setOnClickListener { choose(color, store) }
            }, LinearLayout.LayoutParams(0, resources.getDimensionPixelSize(R.dimen.swatch_size), 1f))
        }
    }

    private fun choose(color: Int, store: (Int) -> Unit) {
        store(color)
        // A repeated choice moves to the front instead of appearing twice, e.g. recent [A, B, C]
        // and choosing B gives [B, A, C].
        val recent = preferences.colorPickerRecentColors.apply {
            remove(color)
            addFirst(color)
            // The list is capped at the swatch count of six, and the oldest entries are dropped.
            while (size > SWATCHES.size) removeLast()
        }
        preferences.colorPickerRecentColors = recent
        showPreview()
        // The widgets are redrawn after the preference is stored, because their views read the
        // stored colours.
        MusicWidgetProvider.update(this)
    }

    private fun showPreview() = findViewById<TextView>(R.id.preview).apply {
        setBackgroundColor(preferences.backgroundColor)
        setTextColor(preferences.textColor)
    }

    private companion object {
        val SWATCHES = intArrayOf(Color.WHITE, Color.BLACK, 0xFF3F51B5.toInt(), 0xFFF2552C.toInt(), 0xFF2E7D32.toInt(), 0xFFFBC02D.toInt())
    }
}
