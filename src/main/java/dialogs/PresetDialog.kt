/*
 * Builds a radio-list dialog from the items' titles and reports the chosen item's value; the
 * mutable chosen index is shared by the list's click handler and the OK button.
 */
package dialogs

import android.app.Activity
import android.app.AlertDialog
import app.media.model.RadioItem
import com.valledex.musicplayer.R

/**
 * A single-choice list of the items, with the one of checkedItemId checked; the callback gets the
 * chosen item's value, at once or, with showOKButton, on OK.
 */
class PresetDialog(
    activity: Activity,
    items: ArrayList<RadioItem>,
    checkedItemId: Int = -1,
    titleId: Int = 0,
    showOKButton: Boolean = false,
    cancelCallback: (() -> Unit)? = null,
    callback: (Any) -> Unit,
) {
    init {
        // This is -1 when no item has checkedItemId, so nothing starts checked, and OK with no
        // pick calls nothing.
        var chosen = items.indexOfFirst { it.id == checkedItemId }
        // The cancel listener fires on back press or an outside tap, not on OK or item taps.
        val builder = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setSingleChoiceItems(items.map { it.title }.toTypedArray(), chosen) { dialog, which ->
                chosen = which
                // Without an OK button a tap closes the dialog and reports at once; with one, a
                // tap only moves the mark.
                if (!showOKButton) {
                    dialog.dismiss()
                    callback(items[which].value)
                }
            }
            .setOnCancelListener { cancelCallback?.invoke() }
        if (titleId != 0) builder.setTitle(titleId)
        if (showOKButton) builder.setPositiveButton(R.string.ok) { _, _ -> if (chosen >= 0) callback(items[chosen].value) }
        builder.show()
    }
}
