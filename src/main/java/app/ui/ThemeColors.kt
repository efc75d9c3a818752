/*
 * Walks a view tree depth first. Every TextView, including subclasses such as Button, gets the
 * colour AppPreferences holds; other views keep theirs.
 */
package app.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

/** Gives the group's texts, at every depth, the saved text colour. */
fun Context.applyThemeColors(group: ViewGroup) {
    val textColor = AppPreferences(this).textColor
    for (i in 0 until group.childCount) {
        when (val child = group.getChildAt(i)) {
            is TextView -> child.setTextColor(textColor)
            is ViewGroup -> applyThemeColors(child)
        }
    }
}
