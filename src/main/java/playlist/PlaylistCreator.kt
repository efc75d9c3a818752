/*
 * Builds Track objects straight from audio file metadata, and saves tracks through TrackRepository
 * before posting an EventBus refresh so views reload. Reading a file opens one
 * MediaMetadataRetriever, which is always released.
 */
package playlist

import android.content.Context
import android.media.MediaMetadataRetriever
import app.media.model.AdapterRefreshEvent
import app.media.model.Track
import app.ui.TrackRepository
import org.greenrobot.eventbus.EventBus
import java.io.File

class PlaylistCreator(private val context: Context) {

    /**
     * A track read from the file itself, for a file that the media library does not hold; null
     * when the file can't be read. Its id, negative so as never to meet a library id, comes from
     * the path.
     */
    fun createTrack(path: String): Track? {
        val file = File(path)
        // Missing paths and directories give null before any retriever is made.
        if (!file.isFile) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // Blank tags count as missing, so the fallbacks below apply.
            val meta = { key: Int -> retriever.extractMetadata(key)?.takeIf { it.isNotBlank() } }
            // The hash is masked to 0..4294967295 and subtracted from -1, so ids run from -1 down
            // to -4294967296: a hash of 0 gives -1, and a hash of -1 gives -4294967296. The title
            // falls back to the file name without its extension, and the timestamp is in seconds.
            Track(
                0, -1L - (path.hashCode().toLong() and 0xFFFFFFFFL),
                meta(MediaMetadataRetriever.METADATA_KEY_TITLE) ?: file.nameWithoutExtension,
                meta(MediaMetadataRetriever.METADATA_KEY_ARTIST) ?: "",
                0, meta(MediaMetadataRetriever.METADATA_KEY_ALBUM) ?: "",
                meta(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0,
                null, 0, false, file.lastModified() / 1000, path,
            )
        } catch (e: RuntimeException) {
            // A file the retriever can't open or read ends here as null.
            null
        } finally {
            retriever.release()
        }
    }

    /** Stores the tracks in the playlist that their position names; the lists reload. */
    fun createPlaylist(tracks: ArrayList<Track>) {
        TrackRepository.getInstance(context).saveTracks(tracks)
        // Posted after the save so that listeners reload the stored data.
        EventBus.getDefault().post(AdapterRefreshEvent())
    }
}
