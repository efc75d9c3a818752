/*
 * Shows an OK/Cancel dialog holding a single check box, and passes the box's state to the callback
 * when OK is pressed; Cancel closes it without calling anything.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.CheckBox
import com.valledex.musicplayer.R

/**
 * Confirms deleting the selected playlists; the box also deletes their tracks and files. The
 * callback runs only on confirm.
 */
class ConfirmDeleteDialog(activity: Activity, callback: (Boolean) -> Unit) {
    init {
        // Unchecked by default, so a plain OK passes false.
        val alsoTracks = CheckBox(activity).apply { setText(R.string.delete_tracks_too) }
        AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setTitle(R.string.delete_playlists)
            .setView(alsoTracks)
            .setPositiveButton(R.string.ok) { _, _ -> callback(alsoTracks.isChecked) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
