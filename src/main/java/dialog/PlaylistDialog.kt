/*
 * Shows a one-field name dialog and, on OK, creates the playlist through the TrackRepository
 * singleton before handing its id to the callback. The callback never runs on Cancel or on a blank
 * name.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import app.media.model.Playlist
import app.ui.TrackRepository
import com.valledex.musicplayer.R

/**
 * Asks for a name and makes a new, empty playlist of it; the callback gets its id. A given
 * playlist's name is the suggestion.
 */
class PlaylistDialog(activity: Activity, playlist: Playlist? = null, callback: (Int) -> Unit) {
    init {
        val name = EditText(activity).apply {
            setHint(R.string.playlist_name)
            // setText(null) leaves the field empty when no playlist is given; the title stays the
            // create one either way.
            setText(playlist?.name)
        }
        AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setTitle(R.string.create_new_playlist)
            .setView(name)
            .setPositiveButton(R.string.ok) { _, _ ->
                val text = name.text.toString().trim()
                // Trimming first makes a name of only spaces count as empty; the dialog still
                // closes and nothing is created.
                if (text.isEmpty()) {
                    TrackRepository.showToast(activity, R.string.empty_name)
                } else {
                    callback(TrackRepository.getInstance(activity).createPlaylist(text))
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
