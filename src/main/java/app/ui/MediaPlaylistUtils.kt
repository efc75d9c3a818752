/*
 * Puts tracks into a stored playlist or into the saved queue, or registers files with the media
 * library. addToPlaylist lists the playlists from TrackRepository plus a final create-new entry. A
 * pick leads to addTracks, which stores copies under that playlist's id, posts AdapterRefreshEvent
 * so the lists reload, then runs the caller's action. addToQueue appends to the saved queue and
 * tells MusicService to reload it. addPathsToPlaylist only inserts the files that MediaStore
 * lacks, then calls back.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import app.media.model.AdapterRefreshEvent
import app.media.model.Track
import com.valledex.musicplayer.R
import com.valledex.musicplayer.services.MusicService
import dialog.PlaylistDialog
import org.greenrobot.eventbus.EventBus
import playlist.PlaylistCreator

/**
 * Adds tracks to a playlist or to the queue. Callers may be on any thread; the dialogs and the
 * closing action run on the main thread.
 */
object MediaPlaylistUtils {

    /** The user picks a playlist, or makes a new one, and the tracks join it. */
    @JvmStatic
    fun addToPlaylist(activity: Activity, tracks: List<Track?>, action: () -> Unit) = activity.runOnUiThread {
        val playlists = TrackRepository.getInstance(activity).getPlaylists()
        // The create-new entry sits at index playlists.size. With 3 playlists, which 0..2 picks
        // one of them and which 3 opens PlaylistDialog.
        val names = playlists.map { it.name } + activity.getString(R.string.create_new_playlist)
        AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setTitle(R.string.add_to_playlist)
            .setItems(names.toTypedArray()) { _, which ->
                if (which < playlists.size) {
                    addTracks(activity, tracks, playlists[which].id, action)
                } else {
                    // The lambda receives the id of the playlist that the dialog yields, and the
                    // tracks are added only when it fires.
                    PlaylistDialog(activity) { playlistId -> addTracks(activity, tracks, playlistId, action) }
                }
            }
            .show()
    }

    private fun addTracks(activity: Activity, tracks: List<Track?>, playlistId: Int, action: () -> Unit) = ViewKt.runInBackground {
        // Nulls are dropped. Copies with order 0 and this position become new rows, and they keep
        // the caller's tracks unchanged when saveTracks writes row ids into order.
        TrackRepository.getInstance(activity).saveTracks(tracks.filterNotNull().map { it.copy(order = 0, position = playlistId) })
        // The event is posted only after the rows are stored, so the reloading lists see them.
        EventBus.getDefault().post(AdapterRefreshEvent())
        activity.runOnUiThread(action)
    }

    /** The tracks join the end of the queue. */
    @JvmStatic
    fun addToQueue(activity: Activity, tracks: List<Track?>, action: () -> Unit) = ViewKt.runInBackground {
        TrackRepository.getInstance(activity).appendToQueue(tracks)
        // The service is told only after the append, so it finds the new rows in the saved queue.
        TrackRepository.sendAction(activity, MusicService.ACTION_INIT_QUEUE)
        activity.runOnUiThread(action)
    }

    /** The files that the media library lacks are added to it, read from the files; then the callback runs. */
    @JvmStatic
    fun addPathsToPlaylist(context: Context, paths: ArrayList<String>, callback: () -> Unit) {
        for (path in paths) {
            // An id of 0 means the library lacks the file; files it already holds are left alone.
            if (TrackRepository.getTrackIdByPath(context, path) != 0L) continue
            // A path that PlaylistCreator can't turn into a track gives null and is skipped.
            val track = PlaylistCreator(context).createTrack(path) ?: continue
            context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Audio.Media.DATA, path)
                put(MediaStore.Audio.Media.TITLE, track.title)
                put(MediaStore.Audio.Media.ARTIST, track.artist)
                put(MediaStore.Audio.Media.ALBUM, track.album)
                put(MediaStore.Audio.Media.DURATION, track.duration)
                // IS_MUSIC 1 is needed, because queryTracks returns only rows whose IS_MUSIC is
                // not 0.
                put(MediaStore.Audio.Media.IS_MUSIC, 1)
            })
        }
        // Runs on the caller's thread once every path has been tried, even if none were inserted.
        callback()
    }
}
