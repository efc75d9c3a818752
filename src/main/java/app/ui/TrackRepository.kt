/*
 * Reads tracks, albums and artists from MediaStore through ContentResolver queries, and keeps the
 * app's playlists, favourites and saved queue as rows of two SQLite tables. The tracks table holds
 * copies of tracks, one row per membership. position names the owner: a playlist id,
 * FAVORITES_PLAYLIST_POSITION or QUEUE_POSITION. row_id identifies each copy and orders the rows.
 * getInstance makes a fresh instance on every call, while all instances share one open helper kept
 * in the companion. Companion helpers give Java callers static access and handle background
 * loading, folder scans and starting MusicService.
 */
package app.ui

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import androidx.annotation.StringRes
import app.media.model.Album
import app.media.model.Artist
import app.media.model.Playlist
import app.media.model.Track
import com.valledex.musicplayer.services.MusicService
import config.PrefsEditor
import helpers.MediaFormatUtils
import media.artworkUri
import playlist.PlaylistCreator
import java.io.File

/**
 * The music library: tracks, albums and artists from the device's media library, and the app's
 * own data kept on the device (playlists and their tracks, favourites, the saved queue) in SQLite,
 * beside the settings of PrefsEditor.
 */
class TrackRepository private constructor(context: Context) : PrefsEditor(context) {
    /**
     * Only the application context is kept. Every instance therefore passes the same owner to
     * database(), so the shared helper is reused.
     */
    private val appContext = context.applicationContext
    /**
     * Looked up on each use through the shared helper, which keeps its open database between
     * calls.
     */
    private val db: SQLiteDatabase get() = database(appContext).writableDatabase

    // The media library

    fun getTracks(): List<Track> = queryTracks(null, null)

    /**
     * A MediaStore lookup, so the track has order 0 and position 0, like every queryTracks result;
     * an unknown id gives null.
     */
    fun getTrackById(id: Long): Track? = queryTracks("${MediaStore.Audio.Media._ID}=?", arrayOf(id.toString())).firstOrNull()

    /**
     * Matches the DATA path exactly; a path the library lacks gives null.
     */
    private fun getTrackByPath(path: String): Track? = queryTracks("${MediaStore.Audio.Media.DATA}=?", arrayOf(path)).firstOrNull()

    private fun queryTracks(selection: String?, args: Array<String>?): MutableList<Track> {
        // Non-music rows are always excluded. A caller's selection is bracketed, so an OR inside
        // it stays under the IS_MUSIC test: "album_id=?" becomes "is_music!=0 AND (album_id=?)".
        val where = "${MediaStore.Audio.Media.IS_MUSIC}!=0" + (selection?.let { " AND ($it)" } ?: "")
        // Favourite ids are read once, before the cursor, so each row's flag costs only a set
        // lookup.
        val favorites = favoriteIds()
        // Rows come sorted by title.
        return query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS, where, args, MediaStore.Audio.Media.TITLE) {
            val id = CursorKt.getLong(it, MediaStore.Audio.Media._ID)
            val albumId = CursorKt.getLong(it, MediaStore.Audio.Media.ALBUM_ID)
            // order and position are 0 because library tracks aren't rows of the tracks table.
            // Null text columns become "". The art URI is built from the album id whether or not
            // art exists. TRACK % 1000 keeps the last three digits of the media library's track
            // value, where thousands carry the disc: 2005 gives 5.
            Track(
                0, id,
                CursorKt.getString(it, MediaStore.Audio.Media.TITLE) ?: "",
                CursorKt.getString(it, MediaStore.Audio.Media.ARTIST) ?: "",
                albumId,
                CursorKt.getString(it, MediaStore.Audio.Media.ALBUM) ?: "",
                CursorKt.getInt(it, MediaStore.Audio.Media.DURATION),
                ContentUris.withAppendedId(artworkUri, albumId).toString(),
                0, id in favorites,
                CursorKt.getLong(it, MediaStore.Audio.Media.DATE_ADDED),
                CursorKt.getString(it, MediaStore.Audio.Media.DATA) ?: "",
                CursorKt.getInt(it, MediaStore.Audio.Media.TRACK) % 1000,
            )
        }
    }

    /**
     * Albums come sorted by name.
     */
    private fun queryAlbums(selection: String?, args: Array<String>?) =
        query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_COLUMNS, selection, args, MediaStore.Audio.Albums.ALBUM) {
            val id = CursorKt.getLong(it, MediaStore.Audio.Albums._ID)
            // Every album gets an art URI built from its id, so albumArt is never null here.
            Album(
                id,
                CursorKt.getString(it, MediaStore.Audio.Albums.ALBUM) ?: "",
                CursorKt.getString(it, MediaStore.Audio.Albums.ARTIST) ?: "",
                CursorKt.getInt(it, MediaStore.Audio.Albums.FIRST_YEAR),
                ContentUris.withAppendedId(artworkUri, id).toString(),
            )
        }

    private fun queryArtists(): MutableList<Artist> {
        // One album of each artist gives the artist's picture.
        val albumOfArtist = HashMap<Long, Long>()
        // putIfAbsent keeps the first album met for each artist. No order is asked for, so the row
        // order the provider returns decides which album wins.
        query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID), null, null, null) {
            albumOfArtist.putIfAbsent(CursorKt.getLong(it, MediaStore.Audio.Media.ARTIST_ID), CursorKt.getLong(it, MediaStore.Audio.Media.ALBUM_ID))
        }
        return query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, ARTIST_COLUMNS, null, null, MediaStore.Audio.Artists.ARTIST) {
            val id = CursorKt.getLong(it, MediaStore.Audio.Artists._ID)
            // An artist missing from the first scan gets album id 0.
            Artist(
                id,
                CursorKt.getString(it, MediaStore.Audio.Artists.ARTIST) ?: "",
                CursorKt.getInt(it, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS),
                CursorKt.getInt(it, MediaStore.Audio.Artists.NUMBER_OF_TRACKS),
                albumOfArtist[id] ?: 0L,
            )
        }
    }

    /**
     * Runs one ContentResolver query and maps each row through row. A null cursor gives an empty
     * list, and use closes the cursor even when row throws.
     */
    private fun <T> query(uri: Uri, projection: Array<String>, selection: String?, args: Array<String>?, order: String?, row: (Cursor) -> T): MutableList<T> {
        val result = ArrayList<T>()
        appContext.contentResolver.query(uri, projection, selection, args, order)?.use {
            while (it.moveToNext()) result.add(row(it))
        }
        return result
    }

    // Favourites: copies of the tracks stored under FAVORITES_PLAYLIST_POSITION

    val favorites: List<Track> get() = getTracksByPlaylistId(FAVORITES_PLAYLIST_POSITION)

    /**
     * The MediaStore ids of the rows stored under FAVORITES_PLAYLIST_POSITION. It is a set, so
     * duplicate rows collapse.
     */
    private fun favoriteIds(): Set<Long> {
        val ids = HashSet<Long>()
        db.rawQuery("SELECT id FROM tracks WHERE position=?", arrayOf(FAVORITES_PLAYLIST_POSITION.toString())).use {
            while (it.moveToNext()) ids.add(it.getLong(0))
        }
        return ids
    }

    fun addFavorite(track: Track) {
        // A track already stored as a favourite is skipped, so this path never adds a second
        // favourite row for it.
        if (track.id in favoriteIds()) return
        // A fresh row: saveTracks replaces order 0 with the new row id, and the copy leaves the
        // caller's track as it was.
        saveTrack(track.copy(order = 0, position = FAVORITES_PLAYLIST_POSITION, isFavorite = true))
    }

    /** Marks the file at path a favourite, or not, and flags its copies in the playlists alike. */
    fun updateFavorite(isFavorite: Boolean, path: String) {
        // Falls back to reading the file when MediaStore lacks it. A file that can't be read ends
        // the call with nothing changed.
        val track = getTrackByPath(path) ?: PlaylistCreator(appContext).createTrack(path) ?: return
        if (isFavorite) {
            addFavorite(track)
        } else {
            // Deletes every favourites row with this id.
            removeTrack(track.id, FAVORITES_PLAYLIST_POSITION)
        }
        // Runs in both branches and sets is_favorite on every row with this id: playlist copies,
        // queue copies and the favourite row alike.
        updateFavoriteFlag(isFavorite, track.id)
    }

    fun updateFavoriteFlag(isFavorite: Boolean, id: Long) {
        // The Boolean is stored as SQLite integer 1 or 0.
        db.update("tracks", ContentValues().apply { put("is_favorite", isFavorite) }, "id=?", arrayOf(id.toString()))
    }

    // Playlists and their tracks

    fun getTracksByPlaylistId(playlistId: Int): List<Track> {
        // isFavorite is recomputed from the favourites rows, not read from the is_favorite column.
        val favorites = favoriteIds()
        val tracks = ArrayList<Track>()
        // AUTOINCREMENT never reuses row ids, so row_id order is insertion order even after
        // deletions; for the queue that is play order.
        db.query("tracks", null, "position=?", arrayOf(playlistId.toString()), null, null, "row_id").use {
            while (it.moveToNext()) {
                val id = CursorKt.getLong(it, "id")
                // The stored row id becomes order, so removeTracks can later delete exactly this
                // copy. position is the id that was asked for. genre isn't stored and comes back
                // null.
                tracks.add(
                    Track(
                        CursorKt.getLong(it, "row_id"), id, CursorKt.getString(it, "title"), CursorKt.getString(it, "artist"),
                        CursorKt.getLong(it, "album_id"), CursorKt.getString(it, "album"), CursorKt.getInt(it, "duration"),
                        CursorKt.getString(it, "album_art"), playlistId, id in favorites, CursorKt.getLong(it, "date_added"),
                        CursorKt.getString(it, "path"), CursorKt.getInt(it, "track_number"),
                    )
                )
            }
        }
        return tracks
    }

    /** Stores the tracks in the playlists that their position names; each gets its row id. */
    fun saveTracks(tracks: List<Track>) {
        for (track in tracks) {
            val values = ContentValues().apply {
                put("id", track.id)
                put("title", track.title)
                put("artist", track.artist)
                put("album_id", track.albumId)
                put("album", track.album)
                put("duration", track.duration)
                put("album_art", track.albumArt)
                put("position", track.position)
                put("is_favorite", track.isFavorite)
                put("date_added", track.dateAdded)
                put("path", track.path)
                put("track_number", track.trackNumber)
            }
            // The new row id is written into the track that was passed in, so the caller's object
            // changes. SQLiteDatabase.insert returns -1 when the row can't be stored.
            track.order = db.insert("tracks", null, values)
        }
    }

    fun saveTrack(track: Track) = saveTracks(listOf(track))

    /** Removes these rows from their playlists. */
    fun removeTracks(tracks: List<Track>) {
        // Deletes by row_id, so only copies loaded with their order are removed. A track with
        // order 0 matches no row, since AUTOINCREMENT ids start at 1.
        for (track in tracks) db.delete("tracks", "row_id=?", arrayOf(track.order.toString()))
    }

    fun removeTrack(trackId: Long, playlistId: Int) {
        // Removes every copy of the track in that one playlist, duplicates included.
        db.delete("tracks", "id=? AND position=?", arrayOf(trackId.toString(), playlistId.toString()))
    }

    /** The file is gone: the track leaves every playlist, the favourites and the queue. */
    fun deleteTrack(trackId: Long) {
        db.delete("tracks", "id=?", arrayOf(trackId.toString()))
    }

    fun getPlaylists(): List<Playlist> {
        val playlists = ArrayList<Playlist>()
        // A correlated subquery counts each playlist's rows, giving 0 for an empty one. Ordering
        // by the autoincremented id lists the playlists in creation order.
        db.rawQuery("SELECT id, name, (SELECT COUNT(*) FROM tracks WHERE position=playlists.id) FROM playlists ORDER BY id", null).use {
            while (it.moveToNext()) playlists.add(Playlist(it.getInt(0), it.getString(1), it.getInt(2)))
        }
        return playlists
    }

    /** A new, empty playlist; gives its id. */
    fun createPlaylist(name: String) = db.insert("playlists", null, ContentValues().apply { put("name", name) }).toInt()

    fun renamePlaylist(playlist: Playlist, name: String) {
        db.update("playlists", ContentValues().apply { put("name", name) }, "id=?", arrayOf(playlist.id.toString()))
        // The caller's object is renamed too, so it matches the stored row without a reload.
        playlist.name = name
    }

    fun removePlaylists(playlists: List<Playlist>) {
        for (playlist in playlists) {
            // Tracks go first, then the playlist row. Both are keyed by the playlist id, so no
            // rows are left under a removed id.
            db.delete("tracks", "position=?", arrayOf(playlist.id.toString()))
            db.delete("playlists", "id=?", arrayOf(playlist.id.toString()))
        }
    }

    // The saved queue: copies of the tracks under QUEUE_POSITION, in play order

    fun getQueue() = getTracksByPlaylistId(QUEUE_POSITION)

    fun saveQueue(tracks: List<Track>) {
        // All queue rows are deleted before the new list is appended, so the fresh row ids follow
        // the list's order.
        db.delete("tracks", "position=?", arrayOf(QUEUE_POSITION.toString()))
        appendToQueue(tracks)
    }

    /**
     * Nulls are dropped. Copies with order 0 and position QUEUE_POSITION become new rows; row ids
     * only grow, so these rows come last.
     */
    fun appendToQueue(tracks: List<Track?>) = saveTracks(tracks.filterNotNull().map { it.copy(order = 0, position = QUEUE_POSITION) })

    /** The library track joins the end of the queue. */
    fun addToQueue(trackId: Long) {
        // getTrackById gives null for an id that MediaStore lacks. appendToQueue drops it, but the
        // service is still told.
        appendToQueue(listOf(getTrackById(trackId)))
        sendAction(appContext, MusicService.ACTION_INIT_QUEUE)
    }

    /** The track of the queue that plays or played last. */
    var queueTrackId: Long
        get() = prefs.getLong(QUEUE_TRACK_ID, 0L)
        set(value) = prefs.edit().putLong(QUEUE_TRACK_ID, value).apply()

    /**
     * Version 1 schema. tracks holds the copies keyed by row_id; playlists holds only id and name.
     * Nothing ties tracks.position to playlists.id, which is why removePlaylists deletes from both
     * tables.
     */
    private class Database(context: Context) : SQLiteOpenHelper(context, "music.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE tracks (row_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, title TEXT, artist TEXT, " +
                    "album_id INTEGER, album TEXT, duration INTEGER, album_art TEXT, position INTEGER, is_favorite INTEGER, " +
                    "date_added INTEGER, path TEXT, track_number INTEGER)"
            )
            db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        /** The position under which favourites are stored. */
        const val FAVORITES_PLAYLIST_POSITION = 9999
        private const val QUEUE_POSITION = -1
        private const val QUEUE_TRACK_ID = "queue_track_id"

        /**
         * Projection for queryTracks: every column read there must be listed here.
         */
        private val TRACK_COLUMNS = arrayOf(
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TRACK,
        )
        private val ALBUM_COLUMNS = arrayOf(
            MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.FIRST_YEAR,
        )
        private val ARTIST_COLUMNS = arrayOf(
            MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
        )

        /**
         * The open helper and the context it was made with, shared by all instances and touched
         * only inside the synchronized database().
         */
        private var openDatabase: Pair<Context, Database>? = null

        @Synchronized
        private fun database(context: Context): Database {
            // The same context, compared by identity, reuses the helper. Any other context closes
            // the old helper and opens a new one. Instances always pass the application context,
            // so the helper normally stays open.
            openDatabase?.let { (owner, database) -> if (owner === context) return database else database.close() }
            return Database(context).also { openDatabase = context to it }
        }

        @JvmStatic
        fun getInstance(context: Context) = TrackRepository(context)

        @JvmStatic
        fun getSharedPreferences(context: Context): SharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

        /** Starts MusicService with the action. */
        @JvmStatic
        fun sendAction(context: Context, action: String) {
            // Each call is a separate start request that carries only the action.
            context.startService(Intent(context, MusicService::class.java).setAction(action))
        }

        @JvmStatic
        fun showToast(context: Context, @StringRes message: Int) {
            // Posting to the main looper lets callers on any thread show the toast.
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
        }

        /** The media library's id of the file, 0 when the library doesn't hold it. */
        @JvmStatic
        fun getTrackIdByPath(context: Context, path: String): Long =
            getInstance(context).getTrackByPath(path)?.id ?: 0L

        /**
         * The library tracks of the album, sorted by title like every queryTracks result.
         */
        @JvmStatic
        fun getTracksByAlbum(context: Context, albumId: Long): MutableList<Track> =
            getInstance(context).queryTracks("${MediaStore.Audio.Media.ALBUM_ID}=?", arrayOf(albumId.toString()))

        @JvmStatic
        fun getAlbums(context: Context): List<Album> = getInstance(context).queryAlbums(null, null)

        /**
         * Matches albums by ARTIST_ID, the artist's MediaStore id.
         */
        @JvmStatic
        fun getAlbumsByArtist(context: Context, artist: Artist): List<Album> =
            getInstance(context).queryAlbums("${MediaStore.Audio.Albums.ARTIST_ID}=?", arrayOf(artist.id.toString()))

        /** The artist's albums, handed to the callback off the main thread. */
        fun loadAlbums(context: Context, artist: Artist, callback: (List<Album>) -> Unit) =
            ViewKt.runInBackground { callback(getAlbumsByArtist(context, artist)) }

        @JvmStatic
        fun getArtists(context: Context): List<Artist> = getInstance(context).queryArtists()

        /**
         * The artists gathered from the tracks themselves, for a library whose artist table is
         * empty.
         */
        @JvmStatic
        fun loadArtistsAsync(context: Context, callback: (ArrayList<Artist>) -> Unit) = ViewKt.runInBackground {
            // Tracks are grouped by exact artist name, and each group becomes an artist with id 0.
            // For example, three tracks by "A" on albums 5, 5 and 7 give albumCount 2 and
            // trackCount 3. The album id is that of the group's first track, and getTracks sorts
            // tracks by title.
            val tracks = getInstance(context).getTracks()
            val artists = tracks.groupBy { it.artist }.map { (name, own) ->
                Artist(0, name, own.distinctBy { it.albumId }.size, own.size, own.first().albumId)
            }
            callback(ArrayList(artists))
        }

        /**
         * The tracks of the folder's supported audio files (its sub-folders too when recursive),
         * from the media library where it holds them, else read from the file; handed to the
         * callback before this returns.
         */
        @JvmStatic
        fun scanFolder(context: Context, path: String, recursive: Boolean, callback: (List<Track>) -> Unit) {
            val repository = getInstance(context)
            val creator = PlaylistCreator(context)
            // The walk starts at the folder itself, at depth 0, which isFile filters out; maxDepth
            // 1 therefore covers only its direct children.
            val files = File(path).walk().maxDepth(if (recursive) Int.MAX_VALUE else 1)
                .filter { it.isFile && MediaFormatUtils.isSupportedFormat(it.path) }
                .sortedBy { it.path }
            // MediaStore's track comes first, else one read from the file. Files that neither can
            // yield are dropped.
            callback(files.mapNotNull { repository.getTrackByPath(it.path) ?: creator.createTrack(it.path) }.toList())
        }

        /**
         * The tracks become the saved queue, which the service then plays from; the callback runs
         * on the main thread afterwards.
         */
        fun setPlayingList(activity: Activity, tracks: List<Track>, onReady: () -> Unit) {
            // A snapshot is taken on the calling thread, so later changes to the caller's list
            // don't reach the saved queue.
            val list = tracks.toList()
            ViewKt.runInBackground {
                // The queue is saved, then the service is told, then onReady runs. Both the
                // service and the callback see the saved queue.
                getInstance(activity).saveQueue(list)
                sendAction(activity, MusicService.ACTION_INIT_QUEUE)
                activity.runOnUiThread(onReady)
            }
        }
    }
}
