/*
 * Shows the playlist's current name for editing and, on OK, writes the trimmed new name through
 * TrackRepository, then passes it to the callback.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import app.media.model.Playlist
import app.ui.TrackRepository
import com.valledex.musicplayer.R

/** Renames the playlist and saves the name; the callback gets it. */
class RenameDialog(activity: Activity, playlist: Playlist, callback: (String) -> Unit) {
    init {
        val name = EditText(activity).apply { setText(playlist.name) }
        AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setTitle(R.string.rename_playlist)
            .setView(name)
            .setPositiveButton(R.string.ok) { _, _ ->
                val text = name.text.toString().trim()
                // A blank or all-space entry closes the dialog with no rename and no callback, so
                // the old name stays.
                if (text.isNotEmpty()) {
                    TrackRepository.getInstance(activity).renamePlaylist(playlist, text)
                    callback(text)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
